package com.zalnovik.hashmaster.model;

/**
 * One row of the FileStaticCheck table as FileCheckDao uses it. Every field maps to a column
 * except collapsed, which FileCheckDao never writes or reads.
 */
public class FileCheckBean
{

    private String fileName; //文件名
    private String parentPath; //父文件夹
    private String filePath; //全文件路径
    private String md5 ;//md5值
    private long fileSize; //文件大小
    /**
     * FileCheckDao fills this from File.lastModified(), in milliseconds since the epoch.
     */
    private long modifyTime; //文件最后修改时间
    /**
     * Whatever time the caller passes to FileCheckDao.updateFileCheck; it is stored as given.
     */
    private long lastCheckTime; //上次校验文件的时间
    private boolean collapsed ;

    public boolean isCollapsed()
    {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed)
    {
        this.collapsed = collapsed;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getParentPath()
    {
        return parentPath;
    }

    public void setParentPath(String parentPath)
    {
        this.parentPath = parentPath;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public long getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(long fileSize)
    {
        this.fileSize = fileSize;
    }

    public long getModifyTime()
    {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime)
    {
        this.modifyTime = modifyTime;
    }

    public long getLastCheckTime()
    {
        return lastCheckTime;
    }

    public void setLastCheckTime(long lastCheckTime)
    {
        this.lastCheckTime = lastCheckTime;
    }

    public String getMd5()
    {
        return md5;
    }

    public void setMd5(String md5)
    {
        this.md5 = md5;
    }

    @Override
    public String toString()
    {
        // The text is labelled FileStaticCheckBean, spells the time field modefyTime and leaves
        // out collapsed. Anything matching this output must use exactly these names.
        return "FileStaticCheckBean{" +
                "fileName='" + fileName + '\'' +
                ", parentPath='" + parentPath + '\'' +
                ", filePath='" + filePath + '\'' +
                ", md5='" + md5 + '\'' +
                ", fileSize=" + fileSize +
                ", modefyTime=" + modifyTime +
                ", lastCheckTime=" + lastCheckTime +
                '}';
    }
}
