/*
 * Mutable key/value pair with an enabled flag. A new instance starts with a null key and value and
 * enabled set to false, and the setters do no checks.
 */
package com.zalnovik.hashmaster.model;

public class ConfigItem
{
    private String key;
    private String value;
    private boolean enabled;

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
}
