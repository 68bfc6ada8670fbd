package com.solvomex.io;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;

/**
 * File helpers whose relative paths are resolved against dirRoot, which is set through the
 * constructor or setDirRoot.
 */
public class FileIO{
	private static String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	public String dirRoot = "";
	/**
	 * Passed as decimal text to chmod, so 755 is read there as octal rwxr-xr-x.
	 */
	private int permissionValue = 755;
	public FileIO(){}
	public FileIO(String dirRoot){
		this.dirRoot = dirRoot;		
	}
	public FileOutputStream getFileOutputStream(String filePath){
		FileOutputStream result = null;
		try {
			result = new FileOutputStream(new File(filePath));
		} catch (Exception e) {
			Log.e("kusogiLib", "getFileOutputStream filePath:"+filePath+" "+e);			
		}		
		return result;								
	}
	public void setDirRoot(String dirRoot){
		//디렉토리 루트설정. ex) sdcard
		if( !dirRoot.endsWith("/") ){			
			// getFilePath joins dirRoot and the path directly, so the root must end with a slash.
			dirRoot += "/";
		}
		this.dirRoot = dirRoot;
	}
	public void setPermissionValue(int permissionValue){		
		this.permissionValue = permissionValue;
	}
	public boolean exists(String filePath){
		filePath = getFilePath(filePath);
		boolean result = false;
		try {
			result = (new File(filePath)).exists();
		} catch (Exception e) {
			Log.e("kusogiLib", "exists filePath:"+filePath+" "+e);
		}
		return result;
	}
	public int fileSize(String filePath){
		filePath = getFilePath(filePath);
		int result = 0;
		try {
			// Size in whole KB, rounded down; a missing file gives 0.
			result = (int) ((new File(filePath)).length()/1024);
		} catch (Exception e) {
			Log.e("kusogiLib", "exists filePath:"+filePath+" "+e);
		}
		return result;
	}
	public boolean createNewFile(String filePath){
		filePath = getFilePath(filePath);
		boolean result = true;
		try {
			// An existing file is left as it is and still counts as success.
			if( !exists(filePath) ){
				// Assumes the path contains a slash; without one, substring throws and false is
				// returned.
				int index = filePath.lastIndexOf("/");
				String dirPath = filePath.substring(0,index);			
				File dir = new File(dirPath);
				if( !dir.isDirectory()){
					// Permissions are set only on directories created here.
					dir.mkdirs();
					setDirPermission(dir);
				}
				result = new File(filePath).createNewFile();
				if( result  ){								
					setPermission(filePath,this.permissionValue);
				}
			}	
		} catch (Exception e) {
			result = false;
			Log.e("kusogiLib", "createNewFile filePath:"+filePath+" "+e);
		}
		return result;
	}
	public boolean delFile(String filePath){
		filePath = getFilePath(filePath);
		boolean result = false;
		try {
			File file = new File(filePath);
			result = file.delete();
		} catch (Exception e) {
			Log.e("kusogiLib", "delFile filePath:"+filePath+" "+e);
		}
		return result;
	}
	public boolean delDirFile(String dirPath){
		dirPath = getFilePath(dirPath);
		boolean result = false;		
		try {
			File[] file = (new File(dirPath)).listFiles();			
			// listFiles returns null for a missing path, so the loop throws and false is returned.
			for(int i=0; i<file.length; i++)
			{
				if(file[i].isDirectory())
					delDirFile(file[i].getPath());
				file[i].delete();
			}
			// Removes the directory itself once its contents are gone.
			delFile(dirPath);
			result = true;
		} catch (Exception e){			
			Log.e("kusogiLib", "delDirFile dirPath:"+dirPath+" "+e);
		}
		
		return result;
	}
	public boolean move(String srcFilePath,String decFilePath){
		srcFilePath = getFilePath(srcFilePath);
		decFilePath = getFilePath(decFilePath);
		boolean result = false;
		try {
			// A move is a copy followed by a delete, so the source stays if the write fails.
			byte[] buf = read(srcFilePath);
			result = write(decFilePath,buf);
			if( result ){
				delFile(srcFilePath);
			}
		} catch (Exception e) {
			Log.e("kusogiLib", "copyFile srcFilePath:"+srcFilePath+" decFilePath:"+decFilePath+" "+e);
		}
		return result;
	}
	/**
	 * Counts consecutive rename failures across calls; reset only on success.
	 */
	int renameTimes = 0;
	public boolean rename(String filePath,String newName){
		filePath = getFilePath(filePath);
		boolean result = false;
		try {
			File file = new File(filePath);			
			result = file.renameTo(new File(file.getParent() + "/" + newName));
		} catch (Exception e) {
			Log.e("kusogiLib", "rename filePath:"+filePath+" "+e);
		}
		if( result ){
			renameTimes = 0;
		}else{
			//실패시 100ms 간격으로 최대 15회 재시도
			try {
				if( renameTimes < 15 ){					
					renameTimes++;
					Thread.sleep(100);
					// The path is already resolved, so resolving it again inside the recursive
					// call must leave it unchanged.
					result = rename(filePath,newName);
				}		
			} catch (Exception e) {			
			}
		}
		return result;
	}
	
	public boolean copyFile(String srcFilePath,String decFilePath){
		srcFilePath = getFilePath(srcFilePath);
		decFilePath = getFilePath(decFilePath);
		boolean result = false;
		try {
			byte[] buf = read(srcFilePath);
			result = write(decFilePath,buf);
		} catch (Exception e) {
			Log.e("kusogiLib", "copyFile srcFilePath:"+srcFilePath+" decFilePath:"+decFilePath+" "+e);
		}		

		return result;
	}
	public byte[] readUTFNOBON(String filePath){	
		filePath = getFilePath(filePath);
		byte[] result = read(filePath);
		try {
			if(isUTF_Format(result)){
				// Drops the 3-byte UTF-8 BOM (EF BB BF).
				byte[] afterBuf = new byte[result.length-3];			
				System.arraycopy(result, 3, afterBuf, 0, afterBuf.length);
				result = afterBuf;
			}
		} catch (Exception e) {
			Log.e("kusogiLib", "readUTFNOBON filePath:"+filePath+" "+e);
		}
		return result;
	}
	public byte[] readUTFNOBON(byte[] buf){	
		try {
			if(isUTF_Format(buf)){
				byte[] afterBuf = new byte[buf.length-3];			
				System.arraycopy(buf, 3, afterBuf, 0, afterBuf.length);
				buf = afterBuf;			
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return buf;
	}
	public boolean write(String filePath,String content,String enc){
		filePath = getFilePath(filePath);
		byte[] buf = null ;
		try {
			if( enc != null && !"".equals(enc) ){
				buf = content.getBytes(enc);	
			}else{
				buf = content.getBytes();
			}			
		} catch (Exception e) {
			Log.e("kusogiLib", "write(String filePath, String content,String enc):"+e);
		}
		// If encoding fails, buf stays null and the write below fails, returning false.
		return write(filePath,buf);
	}
	public boolean continuesWriteBackup(String filePath, byte[] content){
		filePath = getFilePath(filePath);
		byte[] allBuf = null;
		try {
			byte[] backBuf = read(filePath);
			// Appends by reading the whole file and writing old plus new content back in one pass.
			if( backBuf != null && backBuf.length > 0 ){
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				bao.write(backBuf);
				bao.write(content);
				bao.flush();
				allBuf = bao.toByteArray();
				bao.close();
			}else{
				allBuf = content;
			}
		} catch (Exception e) {
			Log.e("kusogiLib", "continuesWrite filePath:"+filePath+" "+e);
		}
		return write(filePath,allBuf);
	}
	public boolean continuesWrite(String filePath,String content){
		filePath = getFilePath(filePath);
		boolean result = false;
		// Creating the file first also creates its parent directories and applies the permission.
		if( !exists(filePath) ){
			createNewFile(filePath);
		}
		BufferedWriter bfw = null;
		try {

			bfw = new BufferedWriter(new FileWriter(filePath,true));
			bfw.write(content);
			bfw.flush();
			result = true;
		} catch (Exception e) {
			Log.e("kusogiLib", "continuesWrite(String filePath, String content) filePath:"+filePath+" "+e);
		}finally{
			try {
				if( bfw != null ){
					bfw.close();
					bfw = null;
				}
			} catch (Exception e) {}
		}
		return result;
	}
	/**
	 * Returns null for a missing file. After 15 tries it returns the last read even if it is
	 * blank.
	 */
	public byte[] read(String filePath){
		byte[] result = null;
		try {
			if( exists(filePath) ){				
				//내용이 비어 있으면 100ms 간격으로 최대 15회 다시 읽음
				for(int time=0;time<15;time++){
					result = readAct(filePath);
					if( result == null ){
						break;
					}
					// Whitespace-only content counts as empty here, which covers a file that
					// another writer has not filled yet.
					String temp = new String(result).trim();				
					if( "".equals(temp) ){
						Thread.sleep(100);
						continue;
					}
					break;
				}				
			}			
		} catch (Exception e) {	
			Log.e("kusogiLib", "read filePath:"+e);				
		}	
		
		return result;
	}
	private byte[] readAct(String filePath) throws Exception {
		filePath = getFilePath(filePath);
		byte[] result = null;
		
		FileInputStream fis = null;
		try{
			File file = new File(filePath);		
			// Sizes the buffer from the file length and relies on a single read to fill it.
			result = new byte[(int) file.length()];
			fis = new FileInputStream(file);		
			fis.read(result);					
		}catch(Exception e){
			throw e;
		}finally{
			try {
				// fis is null if opening failed; the resulting exception is swallowed here.
				fis.close();
			} catch (Exception e) {}
			fis = null;
		}
		return result;
	}

	public boolean write(String filePath,byte[] content){
		filePath = getFilePath(filePath);
		FileOutputStream fos = null;
		boolean result = false;
		try {
			if( !exists(filePath) ){
				// Creating the file makes any missing parent directories and applies the
				// permission.
				createNewFile(filePath);
			}else{						
				// An existing file is deleted and then recreated by the stream, so it loses the
				// permissions it had.
				delFile(filePath);
			}
			fos = new FileOutputStream(new File(filePath));
			fos.write(content);
			fos.flush();
			result = true;
		} catch (Exception e) {
			Log.e("kusogiLib", "write filePath:"+filePath+" "+e);
		}finally{
			try {
				if( fos !=null ){
					fos.close();
					fos = null;
				}
			} catch (Exception e) {}
		}		
		return result;
	}
	public String[] getDirFileName(String dirPath){
		// An empty search string means no filtering.
		return getDirFileName(dirPath,new String[]{""});
	}
	public String[] getDirFileName(String dirPath,String searchStr){
		return getDirFileName(dirPath,new String[]{searchStr});	
	}
	public String[] getDirFileName(String dirPath,String[] searchStrs){
		dirPath = getFilePath(dirPath);
		String[] result = null;		
		try {			
			// Only the first entry decides whether filtering applies.
			if( searchStrs == null || "".equals(searchStrs[0]) ){
				result = (new File(dirPath)).list();
			}else{
				result = (new File(dirPath)).list(new KuFilenameFilter(searchStrs));				
			}		
		} catch (Exception e) {
			Log.e("kusogiLib", "getDirFileName dirPath:"+dirPath+" "+e);				
		}
		// Callers always get an array, empty on error or for a missing directory.
		if( result == null ){
			result = new String[]{};
		}		
		return result;
	}
	public void setDataFilePermission(String path,int permissionValue){
		try {
			File file = new File(path);
			if(file.isDirectory()){		
				File[] files = file.listFiles();					
				for(int i=0;i<files.length;i++){
					if(files[i].isDirectory()){
						setDataFilePermission(files[i].getPath(),permissionValue);
					}
					setPermission(files[i].getPath(),permissionValue);						
				}			 	
			 }
			setPermission (path,permissionValue);
		} catch (Exception e) {
			Log.e("kusogiLib", "setDataFilePermission path:"+path+" "+e);
		}
	}
	
	//dirRoot 또는 최상위 디렉토리에 이를 때까지 상위 디렉토리에 권한 설정
	private void setDirPermission(File dir) throws Exception {
		String path = "";
		while(true){
			path = dir.getPath();
			setPermission(path,permissionValue);
			// Stops when the parent plus a slash equals dirRoot, or when the parent is the
			// filesystem root.
			if( (dir.getParent()+"/").equals(dirRoot) || dir.getParent().equals("/") ){
				break;
			}else{
				dir = new File(dir.getParent());
			}			
		}
	}
	private void setPermission(String path,int permissionValue){
		try {
			// exec starts chmod and does not wait for it, so failures of chmod itself are not
			// seen.
			Runtime.getRuntime().exec("chmod "+permissionValue+" "+path);
		}catch(Exception e){	
			Log.e("kusogiLib", "setPermission path:"+path+" "+e);
		}
	}
	private String getFilePath(String filePath){
		//sdcard 경로로 시작하지 않으면 dirRoot를 앞에 붙임
		if( !"".equals(dirRoot) && !filePath.startsWith(sdcardPath) ){	
			if( filePath.startsWith("/") ){
				filePath = filePath.substring(1);
			}
			filePath = dirRoot+filePath;		
		}
		return filePath;
	}
	private boolean isUTF_Format(byte[] buf)throws Exception{
		if(buf[0]==(byte)0xEF && buf[1]==(byte)0xBB && buf[2]==(byte)0xBF){
			return true;
		}else{
			return false;
		}
	}
}
