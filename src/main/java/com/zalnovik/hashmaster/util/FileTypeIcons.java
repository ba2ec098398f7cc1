package com.zalnovik.hashmaster.util;

import android.text.TextUtils;

import com.zalnovik.hashmaster.R;

import java.util.ArrayList;

public class FileTypeIcons
{
    /**
     * Group order must match the cases in iconForGroup: images 0, documents 1, media 2, archives
     * 3, APK 4.
     */
    private static String[] imageExtensions = {"bmp","jpg","jpeg","png","tiff","gif","pcx","tga",
            "exif","fpx","svg","psd","cdr","pcd","dxf","ufo","eps","ai","raw","wmf"};
    private static String[] documentExtensions = {"txt","doc","docx","xls","htm","html","jsp",
            "rtf","wpd","pdf","ppt"};
    private static String[] mediaExtensions = {"mp4","avi","mov","wmv","asf","3gp","mkv","f4v",
            "rmvb","mp3","wma","wav","aac","ape","mid","ogg","flac"};
    private static String[] archiveExtensions = {"rar","zip","iso"};
    private static String[] apkExtensions = {"apk"};

    /**
     * Built lazily by getExtensionGroups and reused on later calls.
     */
    private static ArrayList<String[]> extensionGroups ;

    /**
     * Get the icon of the specified file.
     * @param fileName
     * @return the determined icon, or the generic icon if the type is unknown.
     */
    public static int getIconForFile(String fileName)
    {
       int group = findExtensionGroup(fileName);
       return iconForGroup(group);
    }

    /**
     * Find the correspondent extension group for the fileName.
     * @param fileName
     * @return the index of the group, or -1 if none matches.
     */
    private static int findExtensionGroup(String fileName){
        if(TextUtils.isEmpty(fileName))
            return -1 ;
        // With no dot, lastIndexOf gives -1, so the whole name is tested as the extension;
        // "Makefile" is checked as "makefile".
        int lastDotIndex  = fileName.lastIndexOf(".");
        String extension = fileName.substring(lastDotIndex + 1,fileName.length()).toLowerCase();

        Logger.log("GetFileImgRes","文件类型为: " + extension);

        extensionGroups = getExtensionGroups();
        // The first matching group wins; no extension appears in more than one group.
        for(int i = 0 ; i < extensionGroups.size() ; i++){
            if(matchesExtension(extension,extensionGroups.get(i))){
                return i ;
            }
        }
        return -1 ;
    }

    /**
     * Unlike findExtensionGroup, this returns null for a name without a dot; "a.B" gives "b".
     */
    public static String getFileExtension(String fileName)
    {
        return !TextUtils.isEmpty(fileName) && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".") + 1,fileName.length()).toLowerCase() : null ;
    }

    /**
     * Get the correspondent drawable resource id for the specified extension group.
     * @param group the extension group which used to find the drawable resource id.
     * @return the correspondent drawable resource id, or the generic icon for an unknown group.
     */
    private static int iconForGroup(int group)
    {
        // -1, and any index outside 0 to 4, gets the generic icon.
        int icon ;
        switch(group){
            case 0:
                Logger.log("GetFileImgRes","getFile: 图片");
                icon = R.mipmap.icon_filetype_img ;
                break;
            case 1:
                Logger.log("GetFileImgRes","getFile: ");
                icon = R.mipmap.icon_filetype_doc ;
                break;
            case 2:
                Logger.log("GetFileImgRes","getFile: 媒体");
                icon = R.mipmap.icon_filetype_media ;
                break;
            case 3:
                Logger.log("GetFileImgRes","getFile: 压缩包");
                icon = R.mipmap.icon_filetype_zip ;
                break;
            case 4:
                Logger.log("GetFileImgRes","getFile: APK");
                icon = R.mipmap.icon_filetype_apk ;
                break;
            default:
                Logger.log("GetFileImgRes","getFile: 其他");
                icon = R.mipmap.icon_filetype_mystery ;
                break;
        }
        return icon ;
    }

    /**
     * Return all of known extensions groups.
     * @return all of known extensions groups.
     */
    private static ArrayList<String[]> getExtensionGroups()
    {
        if(extensionGroups == null)
        {
            // The list holds the arrays themselves, so each array's position is the group number
            // that iconForGroup switches on.
            extensionGroups = new ArrayList<>();
            extensionGroups.add(imageExtensions);
            extensionGroups.add(documentExtensions);
            extensionGroups.add(mediaExtensions);
            extensionGroups.add(archiveExtensions);
            extensionGroups.add(apkExtensions);
        }
        return extensionGroups ;
    }

    /**
     * Determine whether the specified file extension matches with any extensions in the specified group.
     * @param extension the extension of the file
     * @param extensionGroup the extension group which used to determine the match.
     * @return true if the extension is in the group.
     */
    private static boolean matchesExtension(String extension,String[] extensionGroup)
    {
        // An exact, case-sensitive match. Callers pass a lower-cased extension, and every entry in
        // the groups is lower case.
        boolean matched = false ;
        int i = 0 ;
        while(i < extensionGroup.length)
        {
            if(extension.equals(extensionGroup[i])){
                Logger.log("GetFileImgRes","匹配中:当前文件类型为" + extension + ",匹配中的类型为" + extensionGroup[i]);
                matched = true ;
                break;
            }
            i = i + 1;
        }
        return matched ;
    }



}
