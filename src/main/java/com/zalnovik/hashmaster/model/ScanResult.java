/*
 * Mutable result of scanning one file: its name, parent folder, full path, hash text, an integer
 * status and a float progress. No setter checks its input, and the class gives no meaning to any
 * status or progress value.
 */
package com.zalnovik.hashmaster.model;

public class ScanResult
{
    private String name ;
    private String parentPath ;
    private String filePath ;
    private String md5 ;
    /**
     * Starts at 0 until setStatus is called.
     */
    private int status ;
    /**
     * Held as a float, while HashCalculator.ProgressListener reports a long, so any conversion
     * happens outside this class.
     */
    private float progress ;

    public float getProgress()
    {
        return progress;
    }

    public void setProgress(float progress)
    {
        this.progress = progress;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getParentPath()
    {
        return parentPath;
    }

    public void setParentPath(String parentPath)
    {
        this.parentPath = parentPath;
    }

    public String getMd5()
    {
        return md5;
    }

    public void setMd5(String md5)
    {
        this.md5 = md5;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }
}
