/*
 * Computes MD5 as lowercase hex, for UTF-8 strings and for file contents read in 8 KB blocks. File
 * hashing can report progress. It can also be stopped from another thread through the shared
 * volatile running flag, which md5OfFile sets back to true before its read loop.
 */
package com.zalnovik.hashmaster.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils
{
    /**
     * Shared by every hashing thread. A running loop that sees false stops, but any new md5OfFile
     * call sets the flag back to true, which can undo a stop that other loops have not yet
     * checked.
     */
    public static volatile boolean running = true ;
    /**
     * Encodes the text as UTF-8 and returns 32 hex digits. Both checked exceptions become
     * RuntimeException; MD5 and UTF-8 are required on every Java platform. A null text throws from
     * getBytes.
     */
    public static String md5OfString(String text){
        String resultString = "";
        MessageDigest messageDigest ;
        try{
            messageDigest = MessageDigest.getInstance("MD5");
            byte[] bytes = messageDigest.digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for(byte b : bytes){
                // Pads bytes below 0x10 with a zero, so 0x0a becomes "0a", not "a", which keeps
                // the result at 32 digits.
                if((b & 0xff) < 0x10){
                    builder.append("0");
                }
                builder.append(Integer.toHexString(b & 0xff));
            }
            resultString = builder.toString();
        }catch(NoSuchAlgorithmException e)
        {
            throw new RuntimeException("NoSuchAlgorithmException",e);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException("UnsupportedEncodingException" , e);
        }
        return resultString;
    }

    /**
     * Get the md5 for the specified file
     * @param file the file which md5 will be figure up.
     * @param listener the interface display the progress
     * @return  the file's md5, an empty string if hashing was stopped, or null on error.
     */
    public static String md5OfFile(File file, HashCalculator.ProgressListener listener)
    {
        { MessageDigest md5 = null;
            FileInputStream in = null;
            DigestInputStream digestInputStream = null;
            try
            {
                md5 = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                digestInputStream = new DigestInputStream(in, md5);

                // Each read takes up to 8192 bytes, and progress is reported once per block.
                byte[] buffer = new byte[8192];

                int len;
                long read = 0L;
                long start = System.currentTimeMillis();
                // Reset on every call, so a stop requested before this point is ignored by this
                // run.
                running = true ;
                long total = file.length() ;
                while (true)
                {
                    len = digestInputStream.read(buffer);
                    // A stop request is honoured after every read, even at end of file
                    if(!running){
                        Logger.log("MD5Utils","md5ForFile: 强制结束线程池任务");
                        return "" ;
                    }
                    if(len < 0){
                        break;
                    }
                    read += len;
                    // The read > 0 guard skips zero-length reads. For a 1000-byte file after 500
                    // bytes, this reports 100 * 500 / 1000 = 50. An empty file never reaches the
                    // listener, because its first read returns -1.
                    if(listener != null && read > 0){
                        listener.onProgress(100 * read / total);
                    }
                }
                Logger.log("MD5Utils","本次耗时: " + (System.currentTimeMillis() - start));
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                // A missing or unreadable file gives null, while a stop gives an empty string, so
                // callers can tell the two apart.
                return null;
            }
            catch (NoSuchAlgorithmException e1)
            {
                e1.printStackTrace();
                return null  ;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return null ;
            }
            finally
            {
                // Closed on every way out; the digest stays readable below.
                try
                {
                    if (in != null) in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            // The digest was updated by the stream during each read, so finishing it here covers
            // every byte read; closing the stream does not reset it.
            byte[] bytes = digestInputStream.getMessageDigest().digest();
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes)
            {
                if ((b & 0xFF) < 0x10)
                {
                    builder.append("0");
                }
                builder.append(Integer.toHexString(b & 0xFF));
            }
            return builder.toString();
        }
    }

    public static void stopHashing() {
        running = false ;
    }
}
