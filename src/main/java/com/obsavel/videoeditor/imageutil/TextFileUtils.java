/*
 * Reads a whole stream or file into a UTF-8 string and extracts a file name's extension.
 * readTextFile opens the file and passes the stream to readStreamToString, which drains it in
 * 1024-byte chunks and closes it.
 */
package com.obsavel.videoeditor.imageutil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class TextFileUtils {
    /**
     * 从输入流中获取字符串
     */
    public static String readStreamToString(InputStream inputStream) throws Exception{
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        // All bytes are buffered before decoding, so multi-byte UTF-8 characters split across
        // chunks still decode correctly.
        while( (len=inputStream.read(buffer)) != -1){
            bos.write(buffer, 0, len);
        }
        bos.close();
        //使用完关闭InputStream
        inputStream.close();
        return new String(bos.toByteArray(),"utf-8");
    }
    /** 
     * 读取字符文件 
     */  
    public static String readTextFile(String filePath){  
        // Returns null for a null path, a missing file or any read error.
        if (filePath == null){
        	return null;
        }
        try {
        	File file = new File(filePath);
        	if(!file.exists()){
        		return null;
        	}
            //文件输入流
            FileInputStream fis = new FileInputStream(filePath);
             
            // 从输入流读取字符串
            String content = readStreamToString(fis);
            // The stream was already closed by readStreamToString; closing a FileInputStream again
            // has no effect.
            fis.close();
            return content;
             
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }  
	
	public static String getFileExtension(String fileName){
		if(StringCheckUtil.isEmpty(fileName)){
			return "";
		}
		// Takes the text after the last dot, e.g. "a.tar.gz" gives "gz"; with no dot, lastIndexOf
		// gives -1 and the whole name is returned.
		return fileName.substring(fileName.lastIndexOf(".")+1);
	}
}
