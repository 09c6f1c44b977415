/*
 * Downloads a new APK in the background to this app's external Downloads directory and shows its
 * progress as a percentage. On success it installs the file, but only if the file has this app's
 * package name and signatures. Otherwise it returns to MainActivity. The title's back button, the
 * left button and the Back key all set mCancelUpdate, which the download loop on the worker thread
 * polls. installApk hands the file to the system installer and then ends the process.
 */
package com.belmevik.userapp;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class ActUpdate extends BaseActivity
{
		/**
		 * Name of the downloaded package file. doInBackground writes it and installApk reads it
		 * back from the same directory, so both depend on this one field.
		 */
		final String DownLoadFielName = "belmevik.apk";
	
		TextView mTextProgress = null;
		Button	 mButtonLeft   = null;
		ProgressBar	mProgress = null;
		/**
		 * Set to true on the UI thread by the title back button, the left button and the Back key.
		 * The download loop reads it after each chunk is written and stops there, so the task then
		 * reports failure.
		 */
		boolean		mCancelUpdate = false;

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_update);
	
			// setupItem must run before the task starts, because execute() calls onPreExecute on
			// this thread at once and that writes to mTextProgress and mProgress.
			setupItem();
			setupTitleFrag();
	
			new DownLoadApkAsync().execute();
		}
		
		private void setupTitleFrag()
		{
			FragTitle tempFrag = FragTitle.newInstance("下载新版本");
			tempFrag.setLeft(true, null, R.drawable.nav_back);
			
			// This button only raises the cancel flag. The screen stays until the running download
			// ends with a false result and onPostExecute leaves it.
			tempFrag.setBackImageButtonListener
			(
					 new SimpleFuncListener()
					 {
						@Override
						public void run() 
						{
							mCancelUpdate = true;
						}
					 }
			);
			
			ComFunc.setupFragment(this, R.id.act_update_flay_title, tempFrag);
		}
		
		private void setupItem()
		{
			mTextProgress = (TextView)findViewById(R.id.act_update_tv_progress);
			mButtonLeft   = (Button)findViewById(R.id.act_update_btn_left);
			
			mButtonLeft.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mCancelUpdate = true;
				}		
			});
			
			mProgress = (ProgressBar)findViewById(R.id.act_update_bar);
			// Published values are whole percentages, so the bar's range matches them directly.
			mProgress.setMax(100);
		}
		
		
		
		/**
		 * Runs the download off the UI thread. The Boolean result tells onPostExecute whether to
		 * install or leave, and each Integer progress value is a percentage.
		 */
		class DownLoadApkAsync extends AsyncTask<Void, Integer, Boolean>
		{
			@Override
			protected void onPreExecute()
			{
				mTextProgress.setText("0%");
				mProgress.setProgress(0);
			}	
	
			@Override
			protected void onPostExecute(Boolean result)
			{
				super.onPostExecute(result);
				// Back already left this screen; nothing may start from it now.
				if (isFinishing())
					return;
				// True only when the read loop reached the end of the stream without being
				// cancelled.
				if (result)
				{
					installApk();
				}
				else
				{	
					ComActFun.backActivity(ActUpdate.this, MainActivity.class);
				}
			}
	
			@Override
			protected void onProgressUpdate(Integer... values)
			{
				super.onProgressUpdate(values);
				
				if (values.length>=1)
				{
					int value = values[0];
					mProgress.setProgress(value);
					mTextProgress.setText(value + "%");
				}
			}
	
			@Override
			protected Boolean doInBackground(Void... params)
			{
				boolean _Return = false;
				
				String state = Environment.getExternalStorageState();
				// Without mounted external storage nothing is downloaded and the result stays
				// false.
				if(state.equals(Environment.MEDIA_MOUNTED))
				{
					try
					{
						URL url = new URL("http://download.example/update.apk");
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.connect();
						
						int length = conn.getContentLength();
						InputStream is = conn.getInputStream();
	
						// getExternalFilesDir can return null when storage is unavailable, so the
						// stream and connection are closed before failing.
						File file = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
						if (file==null)
						{
							is.close();
							conn.disconnect();
							return false;
						}
						
						File apkFile = new File(file.toString(), DownLoadFielName);
						FileOutputStream fos = new FileOutputStream(apkFile);
						try
						{
	
						int count = 0;
						byte[] buf = new byte[1024];						
						while(true)
						{
							int numread = is.read(buf);
							count += numread;
							// With a reported length of 2048 bytes, the first 1024-byte read gives
							// count 1024 and progress 50. getContentLength returns -1 when the
							// server sends no length, and then no progress is published.
							int progress = (int)(((float)count / length) * 100);
							if (length > 0)
								publishProgress(progress);
							
							// A read of zero or less is taken as the end of the stream and marks
							// success. Data is written only for positive counts.
							if (numread <= 0)
							{
								_Return = true;
								break;
							}
							else
							{
								fos.write(buf, 0, numread);
							}
							
							// Cancellation is checked only after a chunk is written. Breaking here
							// leaves the result false, and the partly written file stays on disk.
							if (mCancelUpdate)
								break;
						}
						
						}
						finally
						{
							// The nested finally closes the input stream even if closing the file
							// throws.
							try
							{
								fos.close();
							}
							finally
							{
								is.close();
							}
						}
					}
					catch (IOException e)
					{
						// Any network or file error leaves the result false, which leads back to
						// MainActivity.
						e.printStackTrace();
					}
				}
				
				return _Return;
			}
		}
	
		/**
		 * Reopens the file that doInBackground wrote and launches the installer only if it exists
		 * and passes isSignedAsThisApp. Any failed check returns to MainActivity.
		 */
		private void installApk()
		{
			File file = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			if (file==null)
			{
				ComActFun.backActivity(this, MainActivity.class);
				return;
			}
			
			File apkfile = new File(file.toString(), DownLoadFielName);
			if (!apkfile.exists() || !isSignedAsThisApp(apkfile))
			{
				ComActFun.backActivity(this, MainActivity.class);
			}
			else
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setDataAndType(Uri.parse("file://" + apkfile.toString()),"application/vnd.android.package-archive");
				startActivity(i);
				// The process ends right after the installer is launched, so no code in this app
				// runs after this point.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
		
		/**
		 * Returns true only if the archive parses, declares this app's package name, and has a
		 * signature array equal to the installed app's, element by element and in order. A parse
		 * failure, missing signatures or a lookup failure all give false.
		 */
		private boolean isSignedAsThisApp(File apkfile)
		{
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName))
				return false;
			try
			{
				PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
				return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				return false;
			}
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode,Intent data)
		{	
			super.onActivityResult(requestCode, resultCode, data);
			// Any returned result, whatever its request or result code, routes to MainActivity.
			ComActFun.backActivity(this, MainActivity.class);
		}
	
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) 
		{
			boolean _Return = false;
	
			// Only the first Back press is consumed; it cancels the download and routes to
			// MainActivity. Repeats fall through to default handling.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) 
			{
				_Return = true;
				mCancelUpdate = true;
				ComActFun.backActivity(this, MainActivity.class);
			}
			else
			{
				_Return = super.onKeyDown(keyCode, event);
			}
			
			return _Return;
		}

}
