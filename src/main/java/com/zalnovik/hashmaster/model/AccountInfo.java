/*
 * Plain data holder for an app name, a package name, an icon URL and a label. Each field is set
 * and read through its own getter and setter, with no checks.
 */
package com.zalnovik.hashmaster.model;

public class AccountInfo
{

    private String appName;
    private String packageName ;
    /**
     * Kept only as a string; nothing here loads or validates it.
     */
    private String iconUrl ;
    private String label ;

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getAppName()
    {
        return appName;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl)
    {
        this.iconUrl = iconUrl;
    }
}
