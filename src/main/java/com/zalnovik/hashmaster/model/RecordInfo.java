/*
 * Holds a record id and a file name, with no checks on either.
 */
package com.zalnovik.hashmaster.model;

public class RecordInfo
{

    /**
     * Stays -1 until setRecordId is called.
     */
    private long recordId = -1L;
    private String fileName ;

    public long getRecordId()
    {
        return recordId;
    }

    public void setRecordId(long id)
    {
        this.recordId = id;
    }


    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }
}
