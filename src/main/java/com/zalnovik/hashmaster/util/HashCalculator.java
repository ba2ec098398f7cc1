/*
 * Front end for hashing strings and files by an integer type code. Only MD5 is handled; any other
 * code returns null, or -1 from measureHashTime. File work goes to Md5Utils, which shares one stop
 * flag across all runs.
 */
package com.zalnovik.hashmaster.util;

import java.io.File;

public class HashCalculator
{
    public static final int MD5 = 1 ;

    /**
     * Receives the percentage of bytes read so far, computed as 100 * read / file length.
     */
    public interface ProgressListener
    {
        public void onProgress(long progress);
    }

    public static String hashString(int type,String source)
    {
        String result = null ;
        switch (type)
        {
            case MD5:
                result = Md5Utils.md5OfString(source);

        }
        return result ;
    }

    public static String hashFile(int type, File file)
    {
        String result = null ;
        switch (type)
        {
            case MD5:
               result = Md5Utils.md5OfFile(file,null);
        }
        return result ;
    }

    public static String hashFileWithProgress(int type,File file,ProgressListener listener)
    {
        String result = null ;
        switch (type)
        {
            case MD5:
                result = Md5Utils.md5OfFile(file,listener);
        }
        return result ;
    }

    /**
     * Returns the wall-clock milliseconds of one full MD5 pass and discards the hash itself.
     */
    public static long measureHashTime(int type,File file){
        long time = -1 ;
        switch(type){
            case MD5:
                long t1 = System.currentTimeMillis();
                Md5Utils.md5OfFile(file,null);
                time = System.currentTimeMillis() - t1 ;
        }
        return time ;
    }


    /**
     * Clears the shared stop flag in Md5Utils; a hash loop that sees it returns an empty string.
     */
    public static void cancelHashing()
    {
        Md5Utils.stopHashing();
    }

}
