/*
 * Gives the puzzle game its storage, network and utility helpers. It reads level data from bundled
 * assets, copies and unpacks level files onto external storage, and keeps name/value settings in a
 * private SQLite database. It also posts reports and queries to a remote server and downloads
 * files, adding the bytes received to a shared traffic counter. AES encryption is used for
 * building keys. Most members are static and reach the running activity through Game.Instance.
 * Only the constructor, which opens the database and then reads the stored version, sets up the
 * instance state used by the parameter methods.
 */
package com.obnevo.bridges;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ParseException;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.obnevo.bridges.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Mixes static helpers with per-instance database access. Create an instance only when settings
 * are needed, because the constructor opens the database at once.
 */
@SuppressWarnings("deprecation")
public class DBUtil 
{
	/**
	 * Holds the lines of the six puzzle files, one array per difficulty from 0 to 5, filled on
	 * first use by getBridgePuzzles.
	 */
	static String[][] mBridgeLevels;
	
    /**
     * The levels folder, relative to the external storage root. Zip extraction and downloads write
     * under it, and cleanBin empties it.
     */
    public static String mBinPath = "/Android/data/com.obnevo.bridges/levels/";
    /**
     * The app folder on external storage; unzipAsset extracts into it.
     */
    public static String mBasePath = "/Android/data/com.obnevo.bridges/";
    protected static String mDbPath; 
    /**
     * Cache for getLevels. It stays null after a failed read, so the next call tries the asset
     * again.
     */
    private static String[] levels = null;
	public int dbVersion;
	private Context mContext;
	/**
	 * Default server address for postLocation. Query parameters are appended directly after the
	 * trailing '?'.
	 */
	public static String mDownloadURL = "http://www.puzzle-server.example/wpuzzle.aspx?";
	/**
	 * Extra context placed on its own line in every error report built by postError.
	 */
	public static String mLastErrInfo = "";

    /**
     * Reads levels.txt from the assets once, keeps only its non-empty lines and caches them. An
     * asset with no text lines yields a one-element array holding an empty string. A read failure
     * returns null.
     */
    public static String[] getLevels()
    {
    	try
		{
			if(levels == null)
			{
				AssetManager am = Game.Instance.getAssets();
				BufferedReader br = new BufferedReader(new InputStreamReader(am.open("levels.txt")));
				String ret = "";
				String word = null;
				while((word = br.readLine()) != null)
				{
					// Blank lines are dropped here, so they never count toward the level indexes
					// taken from the split below.
					if(word.length() > 0)
						ret += word + "\n";
				}
				br.close();
				levels = ret.split("\n");
			}
			return levels;
		}catch(IOException e)
		{
			System.err.println("Failed to open asset txt file");
			e.printStackTrace();
			return null;
		}
    }
    
    public static String getBridgePuzzles(int difficult, int level)
    {
    	String ret = null;
    	if(mBridgeLevels == null)
		{
			mBridgeLevels = new String[6][];
			mBridgeLevels[0] = DBUtil.readBridgeLevelFromAsset("7x6.lvl").split("\n"); 
			mBridgeLevels[1] = DBUtil.readBridgeLevelFromAsset("9x8.lvl").split("\n");
			mBridgeLevels[2] = DBUtil.readBridgeLevelFromAsset("11x9.lvl").split("\n");
			mBridgeLevels[3] = DBUtil.readBridgeLevelFromAsset("13x11.lvl").split("\n");
			mBridgeLevels[4] = DBUtil.readBridgeLevelFromAsset("15x12.lvl").split("\n");
			mBridgeLevels[5] = DBUtil.readBridgeLevelFromAsset("20x15.lvl").split("\n");
		}
    	// each puzzle takes two lines
    	if(level * 2 + 1 < mBridgeLevels[difficult].length)
    		ret = mBridgeLevels[difficult][level * 2] + "\n" + mBridgeLevels[difficult][level * 2 + 1];
    	
    	return ret;
    }
    
    /**
     * Column count for a difficulty, matching the first number in the asset file names, for
     * example 2 gives 11 from 11x9. Any other value gives 0.
     */
    public static int getBridgePuzzleCols(int difficult)
    {
    	int ret = 0;
    	switch (difficult) 
    	{
		case 0:
			ret = 7;
			break;
		case 1:
			ret = 9;
			break;
		case 2:
			ret = 11;
			break;
		case 3:
			ret = 13;
			break;
		case 4:
			ret = 15;
			break;
		case 5:
			ret = 20;
			break;
		default:
			break;
		}
    	return ret;
    }
    
    /**
     * Row count for a difficulty, matching the second number in the asset file names, for example
     * 2 gives 9 from 11x9. Any other value gives 0.
     */
    public static int getBridgePuzzleRows(int difficult)
    {
    	int ret = 0;
    	switch (difficult) 
    	{
		case 0:
			ret = 6;
			break;
		case 1:
			ret = 8;
			break;
		case 2:
			ret = 9;
			break;
		case 3:
			ret = 11;
			break;
		case 4:
			ret = 12;
			break;
		case 5:
			ret = 15;
			break;
		default:
			break;
		}
    	return ret;
    }
    
    /**
     * Reads a whole asset into a String, decoding each chunk with the platform default charset. An
     * IOException is printed and null is returned.
     */
    private static String readBridgeLevelFromAsset(String name)
    {
    	String ret = null;
    	try 
		{
			AssetManager am = Game.Instance.getAssets();
			InputStream urlIs = am.open(name);
    		StringBuilder sb = new StringBuilder();
    		byte[] buffer = new byte[2048];
    		int numRead = 0;
    		// The loop ends only when read returns -1 at end of stream.
    		while((numRead = urlIs.read(buffer)) >= 0)
    		{
    			sb.append(new String(buffer, 0, numRead));
    		}
    		urlIs.close();
    		ret = sb.toString();
		}catch(IOException e)
		{
			e.printStackTrace();
		}
    	return ret;
    }
    
	/**
	 * The order matters: open must set myDB before checkUpdates queries it.
	 */
	public DBUtil(Context cnt)
	{
		mContext = cnt;
		myDB = open("bridges.db");
		checkUpdates();
	}
	
	/**
	 * The connection opened by the constructor. All parameter methods and close use it.
	 */
	SQLiteDatabase myDB;
	public void close( )
	{
		myDB.close();
	}
	
	/**
	 * Opens or creates the private database and makes sure the parameters table exists. It returns
	 * a fresh handle on each call.
	 */
	@SuppressWarnings("unused")
	protected synchronized SQLiteDatabase open( String DATABASE_NAME) 
	{
		SQLiteDatabase mDb = null;

		if (mDb == null || !mDb.isOpen() ) 
		{
			mDb = mContext.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			mDb.execSQL("create table if not exists parameters (`name` text, `value_int` integer, `value_string` text)");
		}

		return mDb;
	}
	
	/**
	 * Copies every file under assets/levels/<folder>/ to the same layout inside the external
	 * levels folder, creating folders as needed.
	 */
	public static void copyBins(Context cnt) throws IOException
	{
		File dir = new File(Environment.getExternalStorageDirectory() + File.separator  + mBinPath);
		if(dir == null) return;
		if(!dir.exists())
			dir.mkdirs(); 
		AssetManager assets = cnt.getAssets();
		String[] levels = assets.list("levels");
		for(String l : levels)
		{
			String[] levels_data = assets.list("levels/" + l);
			for(String f : levels_data)
			{
				File dir1 = new File(Environment.getExternalStorageDirectory() + File.separator + mBinPath + l);
				
				if(!dir1.exists())
					dir1.mkdirs();
				File fTarget = new File(Environment.getExternalStorageDirectory() + mBinPath + l + File.separator + f);
				boolean exist = fTarget.exists();
				InputStream myInput = assets.open("levels/" + l + File.separator + f);
				// A copy is skipped only if the target exists, is over 10000 bytes, and its length
				// equals the asset's available() count. Smaller or differing files are always
				// rewritten.
				if (exist && fTarget.length() > 10000 && myInput.available() == fTarget.length()) 
				{
					myInput.close();
					continue;
				}
				
				//Открываем поток для записи
				OutputStream myOutput = new FileOutputStream(fTarget);
				 //Переносим данные
				byte[] buffer = new byte[1024];
				int length;
				while ((length = myInput.read(buffer))>0){
				      myOutput.write(buffer, 0, length);
				 }
				myOutput.flush(); 
				myOutput.close();
				myInput.close();
			}
		}
	}
    
    
    /**
     * Copies a named asset byte for byte to an absolute file path, overwriting that file.
     */
    @SuppressWarnings("unused")
	private void copyDataBase(String name, String fullPath) throws IOException
    {
    	//Открываем локальную БД, как входящий поток
    	InputStream myInput = mContext.getAssets().open(name);
    	 
    	//Открываем пустую базу данных, как исходящий поток
    	OutputStream myOutput = new FileOutputStream(fullPath);
    	 
    	//Перемещаем байты из входящего файла в исходящий
    	byte[] buffer = new byte[1024];
    	int length;
    	while ((length = myInput.read(buffer))>0){
    	      myOutput.write(buffer, 0, length);
    	 }
    	 
    	//закрываем потоки
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
    }
    
    /**
     * Copies one file to another path, overwriting the target. Streams are closed only when no
     * exception occurs.
     */
    public static void fileCopy(String in, String out) throws IOException 
    {
    	//Открываем локальную БД как входящий поток
    	InputStream myInput = new FileInputStream(new File(in));
    	 
    	//Открываем пустую базу данных как исходящий поток
    	OutputStream myOutput = new FileOutputStream(out);
    	 
    	//перемещаем байты из входящего файла в исходящий
    	byte[] buffer = new byte[1024];
    	int length;
    	while ((length = myInput.read(buffer))>0) 
    	{
    		myOutput.write(buffer, 0, length);
    	}
    	myOutput.flush(); 
    	myOutput.close();
    	myInput.close();
    }
    
    /**
     * Reverses the byte order of an int. For example, 0x11223344 becomes 0x44332211.
     */
    @SuppressWarnings("unused")
	private static int flipInt(int i)
    {
    	int ret = 0;
    	ret += ((byte)(i))<< 24;
    	ret += ((byte)(i >>> 8) & 0xFF) << 16;
    	ret += ((byte)(i >>> 16) & 0xFF) << 8;
    	ret += ((byte)(i >>> 24) & 0xFF);
    	return ret;
    }
    
    /**
     * Deletes the direct entries of the external levels folder. The filter accepts every name.
     */
    public void cleanBin()
    {
    	File[] tFiles = new File(Environment.getExternalStorageDirectory() + File.separator + mBinPath).listFiles(new FilenameFilter() 
		{
			@Override
			public boolean accept(File dir, String filename) 
			{
				return true;
			}
		});
		
		if(tFiles != null)
		for(File f : tFiles)
		{
			// File.delete does not remove a folder that still has contents, so such subfolders
			// stay.
			f.delete();
		}
    }
    
    /**
     * Sets dbVersion from the version row of the parameters table. If the table exists but has no
     * such row, it inserts version 0. If the table is missing, dbVersion stays 0.
     */
    public void checkUpdates()
    {
    	dbVersion = 0;
    	// Checks sqlite_master so that the version query below runs only when the table is
    	// present.
    	Cursor c = myDB.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='parameters';", null);
    	if(c != null && c.moveToNext())
    	{
    		Cursor nc = myDB.rawQuery("select value_int from parameters where name like 'version'", null);
    		// The version is kept in value_int. The string parameter methods use value_string
    		// instead.
    		if(nc != null && nc.moveToNext())
    			dbVersion = nc.getInt(0);
    		else
    			myDB.execSQL("insert into parameters (`name`,`value_int`) values ('version',"+ dbVersion +")");
    		nc.close();
    		c.close();c = null;
    	}
    	else if(c != null)
    	{
    		c.close();
    	}
		c = null;
		if(dbVersion == 0)
		{
	    	
		}
    }
    
    /**
     * Returns value_string from the first row whose name matches pp, or null if none match. LIKE
     * treats % and _ in pp as wildcards, and SQLite compares ASCII letters case-insensitively.
     */
    public String getParameter(String pp)
    {
    	String ret = null;
    	Cursor nc = myDB.rawQuery("select value_string from parameters where name like ?", new String[]{String.valueOf(pp)});
		if(nc != null && nc.moveToNext())
			ret = nc.getString(0);
		nc.close();
		return ret;
    }
    
    /**
     * Always adds a new row, even if the name already exists. getParameter then returns whichever
     * matching row the query yields first.
     */
    public void insertParameter(String pp, String val)
    {
    	myDB.execSQL("insert into  parameters (`name`,`value_string`) values(?,?)", 
        			new Object[]{pp, val});
    }
    
    /**
     * Updates every row whose name matches pp, or inserts a row when none match. Use this rather
     * than insertParameter to keep one row per name.
     */
    public void setParameter(String pp, String val)
    {
    	Cursor c = myDB.rawQuery("select value_string from parameters where name like ?", new String[]{String.valueOf(pp)});
    	if(c != null && c.moveToNext())
    	{
    		myDB.execSQL("update parameters set value_string = ? where name like ?", new Object[]{val, pp});
    	}
    	else
    		myDB.execSQL("insert into  parameters (`name`,`value_string`) values(?,?)", 
        			new Object[]{pp, val});
    	
    	if(c != null)
    		c.close();
    	c = null;
    }
    
    
    
    /**
     * A mounted medium always counts. A read-only mount counts only when requireWriteAccess is
     * false.
     */
    public static boolean hasStorage(boolean requireWriteAccess) {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
                return true;
        } else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)){
                return true;
        }
        return false;
}
    
    /**
     * Reports an exception with no extra message. See the two-argument overload.
     */
    public static void postError(Exception e)
    {
    	postError(e, null);
    }
    
    /**
     * Builds a CRLF-separated text report and sends it Base64-encoded. The report holds the device
     * model, device id and version name, then mLastErrInfo, the message, the current level seed,
     * the exception message and the stack frames. It runs on the caller's thread and blocks until
     * postLocation returns.
     */
    public static void postError(Exception e, String message)
    {
		String err = Build.MODEL + " , " + Game.DeviceID() + " , " + Game.mVersionName + "\r\n";
		err += mLastErrInfo + "\r\n";
    	if(message != null)
    	{
    		err += message + "\r\n";
    	}
    	// Each link is checked, so a report can still be sent before any level is loaded.
    	if(Game.mBridgesUI != null && Game.mBridgesUI.mField != null && Game.mBridgesUI.mField.mActualLevel != null)
    	{
    		err += Game.mBridgesUI.mField.mActualLevel.mSeed + "\r\n";
    	}
		if(e != null)
		{
			err += e.getMessage() + "\r\n";
			StackTraceElement[] stack = e.getStackTrace();
			err += e.getMessage() + "\r\n";
			for(StackTraceElement s : stack)
			{
				err += s + "\r\n";
			}
		}
		// Sent as e=m&t=<base64>. The e key selects the request kind on the server.
		postLocation(new String[]{"e", "t"}, new String[]{"m",Base64.encode(err.getBytes())});
    }
    
    /**
     * Sends a submitted text together with its id and the device id. A fixed pair of words,
     * compared in lower case, is not sent; instead a runnable is queued on the UI thread.
     */
    public static void postAbuse(final String a, final int id)
    {
    	if("хуй".equals(a.toLowerCase()) || "пизда".equals(a.toLowerCase()))
    	{
    		Game.Instance.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
				}
			});
    		return;
    	}
    	// Any '#' in the text is turned into a space so that '#' stays a field separator. For
    	// example, text "a#b" with id 5 is sent as "a b#5#<device id>".
    	postLocation(new String[]{"a", "t"}, new String[]{"m", 
    	Base64.encode((a.replace('#', ' ') + '#' + id + '#' + Game.DeviceID()).getBytes())});
    }
    
    /**
     * Sends the map on a background thread as id#text^ records, for example {3: "ab^c"} becomes
     * "3#abc^". Records follow HashMap iteration order, and failures are ignored.
     */
    public static void postWrong(final HashMap<Integer, String> send)
    {
    	Thread t = new Thread(new Runnable() {
			public void run()
			{
				String tpost = "";
				Object[] keys = send.keySet().toArray();
				for(int i = 0; i < keys.length; i++)
				{
					tpost += keys[i] + "#"; // id #
					// '^' is removed from each text so it can only appear as the record
					// terminator.
					tpost += send.get(keys[i]).replace("^", ""); // text ^
					tpost += "^";
				}
				try {
					postLocation(new String[]{"a", "t"}, new String[]{"w",Base64.encode(tpost.getBytes())});
				
	    		} catch (Exception e) {
	    		}
				
			}
		});
    	t.start();
    }
    
    /**
     * Asks the server for its version (g=v) on a background thread and compares it with
     * Game.mVersion as a string. Errors are ignored.
     */
    public static void checkVersion()
    {
    	Thread t = new Thread(new Runnable() {
			public void run()
			{
				String version;
				try {
					version = postLocation(new String[]{"g"}, new String[]{"v"});
				
					// An empty reply, which is what offline mode returns, or a null reply is not
					// treated as a mismatch.
					if(version != null && version.length() > 0 && (""+Game.mVersion).equals(version) == false)
					{
						Game.Instance.runOnUiThread(new Runnable() 
						{
							public void run()
							{
							}
						});
					}
	    		} catch (Exception e) {
	    		}
			}

		});
    	t.start();
    }

    /**
     * Sends a view event with the version and the value i. It runs on the caller's thread.
     */
    public static void adWebShow(int i)
    {
    	postLocation(new String[]{"e", "v", "g", "t"}, new String[]{"s", "" + Game.mVersion, "0", "" + i});
    }
    
    /**
     * Asks the server for an integer ad type and falls back to 2 when the reply is null, empty or
     * not a number.
     */
    public static int getAdType()
    {
    	int ret = 2;
    	String ad = postLocation(new String[]{"e", "v", "g"}, new String[]{"a", "" + Game.mVersion, "14"});
    	if(ad != null)
    	{
    		try
    		{
    			if(ad.length() > 0)
    				ret = Integer.parseInt(ad);
    		}
    		catch(Exception e)
    		{
    			
    		}
    	}
    	return ret;
    }
    
    /**
     * Returns the server's trimmed reply for the ad list, or "8,7,2,3" when the reply is null or
     * empty. The explicit URL starts with the primary address, so the backup server is still tried
     * on failure.
     */
    public static String getAdTypeString()
    {
    	String ad = postLocation(new String[]{"e", "v", "g", "l"}, new String[]{"a", "" + Game.mVersion, "16", Game.lang}, "http://www.puzzle-server.example/wpuzzle.aspx?");
    	if(ad != null)
    	{
    		try
    		{
    			if(ad.length() > 0)
    				return ad.trim();
    		}
    		catch(Exception e)
    		{
    			
    		}
    	}
    	return "8,7,2,3";
    }
    
    /**
     * Same request shape as getAdTypeString but with e=i. It returns the trimmed reply, or an
     * empty string.
     */
    public static String getInfoString()
    {
    	String ad = postLocation(new String[]{"e", "v", "g", "l"}, new String[]{"i", "" + Game.mVersion, "16", Game.lang}, "http://www.puzzle-server.example/wpuzzle.aspx?");
    	if(ad != null)
    	{
    		try
    		{
    			if(ad.length() > 0)
    				return ad.trim();
    		}
    		catch(Exception e)
    		{
    			
    		}
    	}
    	return "";
    }
    
    /**
     * Sends the request to mDownloadURL.
     */
    static public String postLocation(String[] keys, String[] vals)
    {
    	return postLocation(keys, vals, mDownloadURL);
    }
    
    /**
     * Running total kept for traffic(). postLocation adds response characters, and the download
     * methods add bytes.
     */
    public static long totalDownloaded = 0;
    
    /**
     * Appends key=value& for each non-empty value to url and sends a POST with no body. For
     * example, keys {e,t} and values {m,x} add "e=m&t=x&". It returns the body on status 200, null
     * on any other status, and an empty string when offline.
     */
    @SuppressWarnings("deprecation")
	static public String postLocation(String[] keys, String[] vals, String url)
    {	
    	String result = null;
    	try
    	{
    		// Offline gives an empty string rather than null, so callers that test only for null
    		// must also check the length.
    		if(!Game.Instance.isOnline())
    		{
    			return "";
    		}
	    	
			HttpClient httpclient = new DefaultHttpClient();
			HttpParams httpParameters = httpclient.getParams();
			// Both limits are 20 seconds, for connecting and for waiting on data.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
			HttpConnectionParams.setSoTimeout(httpParameters, 20000);
			for(int i = 0; i < keys.length; i++)
			{
				// Keys whose value is null or empty are left out of the query, so vals must be at
				// least as long as keys.
				if(vals[i] == null || vals[i].length() <= 0)
					continue;
				url += keys[i] + "=" + URLEncoder.encode(vals[i], "utf-8") + "&";
			}
			HttpPost httppost = new HttpPost(url);		
			HttpResponse response = httpclient.execute(httppost);
			
			// Get hold of the response entity
			result = getResponseBody(response.getEntity());
						
			// The body is read before the status is checked, so a failed request still logs the
			// server's text.
			if(response.getStatusLine().getStatusCode() != 200)
			{
				Log.e(Game.TAG, result);
				result = null;
			}
			else
			{
				// Counts decoded characters, not bytes, toward the traffic total.
				totalDownloaded += result.length();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 0);
				HttpConnectionParams.setSoTimeout(httpParameters, 0);
			}
    	}
    	catch(Exception e)
    	{
    		// Any exception against the primary host retries once on the backup host. A failure
    		// there is logged and gives null, so there is no further retry.
    		if(url.startsWith("http://www.puzzle-server.example/wpuzzle.aspx?"))
    		{
    			result = postLocation(keys, vals, "http://www.puzzle-backup.example/wpuzzle.aspx?");
    		}
    		else
    		{
    			Log.e(Game.TAG, "Can`t connect to scanwords server: ");
    			result = null;
    		}
    	}
    	return result;
    }
    
    /**
     * Reads the whole entity into a String using its declared charset, or ISO-8859-1 when none is
     * given. A null content stream gives an empty string. An unknown length (-1) passes the size
     * check.
     */
    public static String getResponseBody(final HttpEntity entity) throws IOException, ParseException {
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }
       
        InputStream instream = entity.getContent();
        if (instream == null) {
            return "";
        }
        if (entity.getContentLength() > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
        }
        String charset = getContentCharSet(entity);
        if (charset == null) {
            charset = "ISO-8859-1";
        }
        Reader reader = new InputStreamReader(instream, charset);
        StringBuilder buffer = new StringBuilder();
        try {
            char[] tmp = new char[1024];
            int l;
            while ((l = reader.read(tmp)) != -1) {
                buffer.append(tmp, 0, l);
            }
        } finally {
            reader.close();
        }
        return buffer.toString();
    }
  
    /**
     * Returns the charset parameter of the first Content-Type element, for example utf-8 from
     * "text/xml; charset=utf-8", or null.
     */
    public static String getContentCharSet(final HttpEntity entity) throws ParseException {
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }
       
        String charset = null;
            if (entity.getContentType() != null) {
                HeaderElement values[] = entity.getContentType().getElements();
                if (values.length > 0) {
                    NameValuePair param = values[0].getParameterByName("charset");
                    if (param != null) {
                    	charset = param.getValue();
                    }
                }
            }
        
        return charset;
    }

    /******************************************************************************
     *                                                                            *
     * Encrypt/Decrypt routines                                                   *
     *                                                                            *
     ******************************************************************************/
    
    static HashMap<String, Cipher> htEncryptKeys = new HashMap<String, Cipher>();
    /**
     * Caches of initialized ciphers, one per key string and direction. They are reused across
     * calls without locking.
     */
    static HashMap<String, Cipher> htDecryptKeys = new HashMap<String, Cipher>();
    
	/**
	 * Encrypts with the built-in default key.
	 */
	public static String 	encrypt(String src )
    {
    	return encrypt(src, "REPLACE_WITH_32_BYTE_AES_KEY_000");
    }
    
    /**
     * Encrypts the text's default-charset bytes with AES/CBC using the key's windows-1251 bytes
     * and Game.IV, and returns Base64. The key must encode to 16, 24 or 32 bytes, otherwise init
     * throws and null is returned.
     */
    public static String 	encrypt(String src, String key)
    {
    	String result = null;
    	try 
    	{
			// Создание класса для шифровки
			Cipher d_cipher = htEncryptKeys.get(key);
			// A cipher is built only on the first use of each key. doFinal returns it to its
			// initialized state, so each call starts again from Game.IV and equal inputs give
			// equal outputs.
			if(d_cipher == null)
			{
				d_cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
				SecretKeySpec d_keySpec = new SecretKeySpec(key.getBytes("windows-1251"), "AES/CBC/PKCS5Padding");
				d_cipher.init(Cipher.ENCRYPT_MODE, d_keySpec, new IvParameterSpec(Game.IV));
				htEncryptKeys.put(key, d_cipher);
			}
			byte[] enc = d_cipher.doFinal(src.getBytes());
			result = new String(Base64.encode(enc));
		} catch (Exception e) 
    	{
			e.printStackTrace();
		}
    	return result;
    }
    
    /**
     * Decrypts with the same default key as encrypt.
     */
    public static String decrypt(String src)
    {
    	return decrypt(src,"REPLACE_WITH_32_BYTE_AES_KEY_000");
    }
    
    /**
     * Reverses encrypt: Base64-decodes src, decrypts with the cached cipher for key, and builds a
     * String with the default charset. Any failure, such as a bad padding or a wrong key, prints
     * the error and returns null.
     */
    public static String decrypt(String src, String key)
    {
    	String result = null;
    	try {
		// Создание класса для дешифровки
			Cipher d_cipher = htDecryptKeys.get(key);
			if(d_cipher == null)
			{
				d_cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
				SecretKeySpec d_keySpec = new SecretKeySpec(key.getBytes("windows-1251"), "AES/CBC/PKCS5Padding");
				d_cipher.init(Cipher.DECRYPT_MODE, d_keySpec, new IvParameterSpec(Game.IV));
				htDecryptKeys.put(key, d_cipher);
			}
			byte[] dec = d_cipher.doFinal(Base64.decode(src));
			result = new String(dec);
    	} catch (Exception e) 
    	{
			e.printStackTrace();
		}
    	return result;
    }
    
    /**
     * Joins the strings with a ';' after each one, for example {"a","b"} becomes "a;b;", then
     * encrypts the result with the default key.
     */
    public static String getKey(String[] sdata)
    {
    	String src = "";
    	for(String s : sdata)
    	{
    		src += s + ";";
    	}
    	return encrypt(src);
    }
    
    /**
     * Same as the String[] version, but uses each element's string form, so a null element becomes
     * "null".
     */
    public static String getKey(Object[] sdata)
    {
    	String src = "";
    	for(Object s : sdata)
    	{
    		src += s + ";";
    	}
    	return encrypt(src);
    }
    
    /**
     * Makes the folder _location + dir, with any missing parents, unless it is already a folder.
     */
    public static void _dirChecker(String _location, String dir) {
    	File f = new File(_location + dir);

    	if(!f.isDirectory()) {
    		f.mkdirs();
    	}
    }
	
	/**
	 * Formats totalDownloaded with decimal units and whole-number division. For example, 1500000
	 * gives "1 MB", and exactly 1000 stays "1000 bytes" because the checks are strict.
	 */
	public static String traffic()
	{
		String formatted;
		if(totalDownloaded > 1000000000)
		{
			formatted = Long.toString(totalDownloaded / 1000000000) + " GB";
		}
		else if(totalDownloaded > 1000000)
		{
			formatted = Long.toString(totalDownloaded / 1000000) + " MB";
			
		}
		else if(totalDownloaded > 1000)
		{
			formatted = Long.toString(totalDownloaded / 1000) + " KB";
		}
		else
		{	
			formatted = Long.toString(totalDownloaded) + " bytes";
		}
		return formatted;
	}
	
	/**
	 * Accepts either a comma or a dot as the decimal mark, so "3,5" gives 3.5. Text that does not
	 * parse gives 0.0. Only NumberFormatException is caught.
	 */
	public static double parseDouble(String s)
	{
		double ret = 0.0;
		try
		{
			ret = Double.parseDouble(s.replace(",", "."));
		}
		catch(NumberFormatException e)
		{
			
		}
		return ret;
	}

	/**
	 * Writes p as XML to levels/<id>/<blockindex>.properties on external storage, the same layout
	 * loadProperties reads from the assets. It returns false if the folder cannot be made or the
	 * write fails.
	 */
	public static boolean saveProperties(Properties p, int id, int blockindex) 
	{
		boolean result = false;
		File directory = new File(new StringBuilder().append(Environment.getExternalStorageDirectory()).append(File.separator).append(DBUtil.mBinPath).append(File.separator).append(id).toString());
		if(directory.exists() || directory.mkdirs())
		{
			File fProp = new File(directory.getAbsolutePath() + File.separator + blockindex + ".properties");		
			try
			{
				FileOutputStream out = new FileOutputStream(fProp);
				p.storeToXML(out, "Level:" + id);
				out.close();
				result = true;
			}
			catch(IOException e)
			{
				
			}
		}
		return result;
	}
	
	/**
	 * Fetches the block's properties from the server (e=level) and loads them as XML. Returns
	 * false on any failure, including the empty reply given when offline.
	 */
	public static boolean loadPropertiesUrl(Properties p, int levelID, int i) 
	{
		boolean result = true;
		try
		{
			String prop = postLocation(new String[]{"e","lvl","seed"}, new String[]{"level", "" + levelID, ""+i});
			p.loadFromXML(new ByteArrayInputStream(prop.getBytes("UTF-8")));
		}
		catch(Exception e)
		{
			result = false;
		}
		return result;
	}
	
	/**
	 * Loads levels/<levelID>/<i>.properties from the assets into p. A missing file, a parse error
	 * or an empty result is reported through postError, which blocks on the network, and the
	 * method returns false.
	 */
	public static boolean loadProperties(Properties p, int levelID, int i) 
	{
		boolean result = false;
		InputStream reader = null;
		String path = "levels"+ File.separator + levelID + File.separator + i + ".properties";
		String err = "";
		try 
		{
			AssetManager assets = Game.Instance.getAssets();
			reader = assets.open(path);
		} 
		catch (IOException e) 
		{
			err += e.getMessage();
		}
		
		if(reader == null)
		{
			DBUtil.postError(null, "Error load property: " + path + " , " + err);
		}
		else
		{
			try 
			{
				p.loadFromXML(reader);
			} 
			catch(Exception e)
			{
				DBUtil.postError(e, "Error load property: " + path + " , " + e.getMessage());
				return result;
			}
			// The count covers any keys p already held before this call.
			if(p.keySet().size() == 0)
			{
				DBUtil.postError(null, "Error load property, zero count: " + path);
			}
			else
			{
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Extracts a zip stored in the external levels folder into that same folder and returns true
	 * when the whole archive was read.
	 */
	@SuppressWarnings("null")
	public static boolean processZip(String file)
	{
		try {

			String _zipFile = Environment.getExternalStorageDirectory() + File.separator + DBUtil.mBinPath + file;
			String _location = Environment.getExternalStorageDirectory() + File.separator  + DBUtil.mBinPath;

			FileInputStream fin = new FileInputStream(_zipFile);
			BufferedInputStream bin = new BufferedInputStream(fin);
			ZipInputStream zin = new ZipInputStream(bin);
			ZipEntry ze = null;
			int count = 0;
			// The first pass only walks the entries. The stream is then reopened for the
			// extracting pass.
			while ((ze = zin.getNextEntry()) != null) {
				count++;
			}
			zin.close();
			fin = new FileInputStream(_zipFile);
			zin = new ZipInputStream(fin);

			String locationRoot = new File(_location).getCanonicalPath() + File.separator;
			int entryNum = 0;
			while ((ze = zin.getNextEntry()) != null) {
				Log.v("Decompress", "Unzipping " + ze.getName());
				// skip entries that would end up outside the target folder
				if(!new File(_location + ze.getName()).getCanonicalPath().startsWith(locationRoot)) {
					zin.closeEntry();
					continue;
				}
				// File entries do not create their parent folders, so each file needs its folder
				// to exist already, for example from an earlier directory entry.
				if(ze.isDirectory()) {
					_dirChecker(_location,ze.getName());
				} else {
					
					// An existing file of the same name is overwritten.
					FileOutputStream fout = new FileOutputStream(_location + ze.getName());
					BufferedOutputStream bout = new BufferedOutputStream(fout);
					byte[] buffer = new byte[2048]; 
					int n = 0;
					count = 0;
					while ((n = zin.read(buffer, 0, 2048)) != -1) {
						bout.write(buffer, 0, n);
						count += n;
					}
					entryNum++;
					zin.closeEntry();
					bout.close();
				}

			}
			zin.close();
			return true;
		} catch(Exception e) {
			Log.e("Decompress", "unzip", e);
		} 
		return false;
	}
	
	/**
	 * Extracts a zip stream into the external app folder using the same entry handling as
	 * processZip. The input is closed only when extraction finishes without an exception.
	 */
	@SuppressWarnings("null")
	public static boolean unzipAsset(InputStream input)
	{
		try {

			String _location = Environment.getExternalStorageDirectory() + File.separator + DBUtil.mBasePath;
			BufferedInputStream bin = new BufferedInputStream(input);
			ZipInputStream zin = new ZipInputStream(bin);
			ZipEntry ze = null;
			int count = 0;
			String locationRoot = new File(_location).getCanonicalPath() + File.separator;
			while ((ze = zin.getNextEntry()) != null) {
				Log.v("Decompress", "Unzipping " + ze.getName());
				// skip entries that would end up outside the target folder
				if(!new File(_location + ze.getName()).getCanonicalPath().startsWith(locationRoot)) {
					zin.closeEntry();
					continue;
				}
				if(ze.isDirectory()) {
					_dirChecker(_location,ze.getName());
				} else {
					
					FileOutputStream fout = new FileOutputStream(_location + ze.getName());
					BufferedOutputStream bout = new BufferedOutputStream(fout);
					byte[] buffer = new byte[2048]; 
					int n = 0;
					count = 0;
					while ((n = zin.read(buffer, 0, 2048)) != -1) {
						bout.write(buffer, 0, n);
						count += n;
					}
					zin.closeEntry();
					bout.close();
				}

			}
			zin.close();
			return true;
		} catch(Exception e) {
			Log.e("Decompress", "unzip", e);
		} 
		return false;
	}
	
	/**
	 * Downloads a URL with GET and a 10 second connect timeout, and decodes the body as
	 * windows-1251. It returns null when offline or on any error.
	 */
	public static String downloadFileString(String file)
	{
		String ret = null;
		try
		{
			if(!Game.Instance.isOnline())
    		{
    			return ret;
    		}
			URL cURL = new URL(file);
		
			HttpURLConnection urlConnection = (HttpURLConnection) cURL.openConnection();
			urlConnection.setConnectTimeout(10000);
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(true);
			// connect
			urlConnection.connect();

			InputStream in = urlConnection.getInputStream();
			int size = 0;
			byte[] buff = new byte[1024];
			int tot = 0;
			int contentLen = urlConnection.getContentLength();
			// An unknown length (-1) is clamped to 0, because ByteArrayOutputStream rejects a
			// negative initial size.
			ByteArrayOutputStream cont = new ByteArrayOutputStream(Math.max(contentLen, 0));
			while ((size = in.read(buff)) > 0) 
			{
				cont.write(buff, 0, size);
				tot += size;
			}
			in.close();
			totalDownloaded += tot;
			ret = new String(cont.toByteArray(), "windows-1251");
			
		}catch (Exception e) 
		{
			Log.e(Game.TAG, e.getMessage(), e);
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Saves a URL's body to the given name inside the external levels folder, overwriting any
	 * existing file.
	 */
	public static boolean downloadFile(String file, String outputfile)
	{
		boolean ret = true;
		try
		{
			if(!Game.Instance.isOnline())
    		{
    			return false;
    		}
			String fullFileName = Environment.getExternalStorageDirectory() + File.separator + DBUtil.mBinPath + outputfile;
			URL cURL = new URL(file);
			HttpURLConnection urlConnection = (HttpURLConnection) cURL.openConnection();
			urlConnection.setConnectTimeout(10000);
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(true);
			// connect
			urlConnection.connect();

			// create a new file, to save the downloaded file
			int tot = 0;
			// try-with-resources closes both the file and the response stream, even when a read
			// fails.
			try (FileOutputStream f = new FileOutputStream(fullFileName);
					InputStream in = urlConnection.getInputStream())
			{
				int size = 0;
				byte[] buff = new byte[1024];
				urlConnection.getContentLength();
				while ((size = in.read(buff)) > 0) 
				{
					f.write(buff, 0, size);
					tot += size;
				}
			}
			totalDownloaded += tot;
			// An empty body counts as a failure even though the request succeeded.
			ret = tot > 0;
			
		}catch (Exception e) 
		{
			e.printStackTrace();
			ret = false;
		}
		
		return ret;
	}
	
}
