/*
 * Settings screen built from a preference XML: onCreate loads the preferences, binds the ones it
 * needs, fills in their summaries and registers change listeners. Clicks are handled by key in
 * onPreferenceTreeClick. They open file pickers, dialogs or outside intents, and the picker
 * results come back to onActivityResult under request codes 1100 and 1101. The computing-power
 * test hashes a chosen file on a background thread, posts the result to the main thread and stores
 * it under "computing_power". A language change applies the new locale and recreates the activity,
 * and onDestroyView reports RESULT_OK if the language differs from the one recorded when the
 * screen first opened.
 */
package com.zalnovik.hashmaster.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.widget.Toast;

import com.leon.lfilepickerlibrary.LFilePicker;
import com.zalnovik.hashmaster.R;
import com.zalnovik.hashmaster.app.AppConfig;
import com.zalnovik.hashmaster.util.AppContextHolder;
import com.zalnovik.hashmaster.util.AppInfo;
import com.zalnovik.hashmaster.util.FileUtils;
import com.zalnovik.hashmaster.util.HashCalculator;
import com.zalnovik.hashmaster.util.LocaleHelper;
import com.zalnovik.hashmaster.util.Logger;
import com.zalnovik.hashmaster.util.PrefsHelper;
import com.zalnovik.hashmaster.util.ThreadHelper;
import com.zalnovik.hashmaster.util.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用设置.
 */
public class SettingPreferencesFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
    /**
     * Parallel to marketChannels: the package at index i is the store for the channel at index i,
     * and the array order is also the search order when no channel matches.
     */
    private static final String[] marketPackages = {
            "com.coolapk.market", // 酷安应用商店
            "cn.goapk.market", // 安智应用商店
            "com.xiaomi.market", // 小米应用商店
            "com.baidu.appsearch", // 百度手机助手应用商店
            "com.android.vending", // 谷歌应用商店
    };
    // 渠道表示：kuan(酷安) anzhi(安智) xiaomi(小米) baidu(百度助手) googleplay(谷歌)
    private static final String[] marketChannels = {
            "kuan", "anzhi", "xiaomi", "baidu", "googleplay",
    };
    /**
     * Static, so it keeps its value across fragment instances, such as the new one created by
     * recreate() after a language change.
     */
    private static String initialLanguage;
    /**
     * Created in showProgressDialog and dismissed only by the result runnable in
     * calculateComputingPower.
     */
    private ProgressDialog progressDialog;
    private PreferenceScreen startPathPref;
    private PreferenceScreen checkUpdatePref;
    private PreferenceScreen computingPowerPref;
    private ListPreference languagePref;
    /**
     * 是否已安装的应用列表
     */
    private List<PackageInfo> installedPackages;

    /**
     * 已安装的应用包名
     */
    private List<String> installedPackageNames;

    private SwitchPreference lastLocalPref;
    private PreferenceScreen spiritPref;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Load the preferences from an XML resource
        super.onCreate(savedInstanceState);

        // The starting language is recorded only while AppConfig.showTips is true, and the flag is
        // then cleared, so later creations keep the first value.
        if (AppConfig.showTips) {
            initialLanguage = getCurrentLanguage();
            AppConfig.showTips = false;
        }

        // The preferences must be inflated before bindPreferences can look them up, and the bound
        // fields must exist before the summaries and listeners use them.
        addPreferencesFromResource(R.xml.preferences);
        bindPreferences();
        refreshSummaries();
        registerListeners();
    }

    private void bindPreferences() {
        startPathPref = (PreferenceScreen) findPreference("choice_start_path");
        checkUpdatePref = (PreferenceScreen) findPreference("check_update");
        computingPowerPref = (PreferenceScreen) findPreference("computing_power_test");
        languagePref = (ListPreference) findPreference("language");
        lastLocalPref = (SwitchPreference) findPreference("remeber_last_local");
        spiritPref = (PreferenceScreen) findPreference("spirit_me");

        // When the build channel equals AppConfig.channel, the "spirit_me" entry is removed from
        // the "about" group, so it cannot be clicked.
        if (AppInfo.getChannel(getActivity()).equals(AppConfig.channel)) {
            PreferenceGroup preferenceCategory = (PreferenceGroup) findPreference("about");
            preferenceCategory.removePreference(spiritPref);
        }
    }

    private void refreshSummaries() {
        loadStartPath();
        updateVersionSummary();
        // 计算能力
        updateComputingPowerSummary();
        // 语言
        refreshLanguageSummary();
    }

    private void registerListeners() {
        languagePref.setOnPreferenceChangeListener(this);
        lastLocalPref.setOnPreferenceChangeListener(this);
    }

    private void refreshLanguageSummary() {
        String currLang = getCurrentLanguage();
        setLanguageSummary(languagePref, currLang);
    }

    private String getCurrentLanguage() {
        return LocaleHelper.getSavedLocaleName();
    }

    private void updateComputingPowerSummary() {
        long computingPower = PrefsHelper.getLong(getActivity(), "computing_power", -1);
        // -1 is the default when no test result has been stored yet.
        if (computingPower == -1) {
            computingPowerPref.setSummary(R.string.choise_file_to_computing_test);
        } else {
            // The stored value is in bytes per second; formatFileSize turns it into a readable
            // size, and a per-second suffix is added.
            computingPowerPref.setSummary(Formatter.formatFileSize(getActivity(),
                    computingPower) + getString(R.string.per_second));
        }
    }

    /**
     * 更新版本信息
     */
    private void updateVersionSummary() {
        String version = AppInfo.getVersionName();
        String currentVersion = getActivity().getString(R.string.current_version);
        // The current_version string is a format pattern that receives the version name.
        checkUpdatePref.setSummary(String.format(currentVersion, version));
    }

    /**
     * 加载起始路径
     */
    private void loadStartPath() {
        String startPath = PrefsHelper.getString(AppContextHolder.getAppContext(),
                "start_path", AppConfig.externalStoragePath);
        setStartPathSummary(startPath);
    }

    /**
     * 设置StartPath概括信息
     */
    private void setStartPathSummary(String startPath) {
        // The default external storage path is shown as a fixed label, and any other path is shown
        // as it is.
        if (startPath.equals(AppConfig.externalStoragePath)) {
            startPathPref.setSummary(R.string.sd_path);
        } else {
            startPathPref.setSummary(startPath);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        switch (preference.getKey()) {
            case "choice_start_path": //选择起始路径
                openStartPathPicker();
                break;
            case "check_update": //检查更新
                openAppMarket();
                break;
            case "thanks_list": //感谢名单
                showThanksDialog();
                break;
            case "feedback_by_email": //邮件反馈
                // If the mail app package is missing, a dialog still lets the user try to send;
                // sendFeedbackEmail then shows a toast if no app can take the intent.
                if (AppInfo.isAppInstalled(AppConfig.androidMailPackage)) {
                    sendFeedbackEmail();
                } else {
                    showNoEmailDialog();
                }
                break;
            case "spirit_me":
                openWebsite();
                break;
            case "computing_power_test": //计算能力测试
                ToastHelper.showShort(getString(R.string.recommended_large_file));
                openSingleFilePicker();
                break;
            default:
                break;
        }
        // The handled clicks do not consume the event; the superclass result is always returned.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    private void openSingleFilePicker() {
        // Single-file mode under request code 1101; it starts at FileUtils' start path, which
        // onActivityResult moves to the last chosen location.
        new LFilePicker()
                .withFragment(this)
                .withRequestCode(1101)
                .withStartPath(FileUtils.getStartPath()) // 打开指定路径下
                .withChooseMode(true) // 显示文件
                .withMutilyMode(false)
                .withTitle(getString(R.string.filepicker_singlefile_title)) // 文件选择
                .withNotFoundBooks(getString(R.string.filepicker_singlefile_title)) // 选择文件
                .withBackgroundColor(getString(R.string.filepicker_title_bg_color)) // 通知栏颜色
                .start();
    }

    private void showNoEmailDialog() {
        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
        ab.setTitle(R.string.dialog_title_no_email);
        ab.setMessage(R.string.dialog_content_no_email);
        ab.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                sendFeedbackEmail();
            }
        });
        ab.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        ab.show();
    }

    private void showThanksDialog() {
        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
        ab.setTitle(R.string.dialog_thanks_title);
        ab.setMessage(R.string.dialog_thanks_content);
        ab.show();
    }

    private void openAppMarket() {
        openMarketDetail(AppContextHolder.getAppContext(), AppContextHolder.getAppContext().getPackageName());
    }

    private void sendFeedbackEmail() {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a mailto URI limits the handlers to email apps; the address,
            // subject and body come from string resources.
            intent.setData(Uri.parse("mailto:" + getResources().getString(R.string.feedback_email_address)));
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_email_title));
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.feedback_email_context));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.toast_no_email, Toast.LENGTH_SHORT).show();
            Logger.log("SettingPreferencesFragment", "jumpToEmail: 打开异常");
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        String currLanguage = getCurrentLanguage();
        // RESULT_OK tells the calling activity that the language has changed since the settings
        // screen was first opened.
        if (!currLanguage.equals(initialLanguage)) {
            getActivity().setResult(Activity.RESULT_OK);
        }
    }

    /**
     * 打赏网址
     */
    private void openWebsite() {
        Uri uri = Uri.parse(AppConfig.donateUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // 谷歌浏览器
        if (AppInfo.isAppInstalled("com.android.chrome")) {
            intent.setClassName("com.android.chrome",
                    "com.google.android.apps.chrome.Main");
        }
        // QQ浏览器
        else if (AppInfo.isAppInstalled("com.tencent.mtt")) {
            intent.setClassName("com.tencent.mtt",
                    "com.tencent.mtt.MainActivity");
        }

        // Unlike openMarketDetail, this start is not wrapped in a try, and the thank-you toast is
        // shown right after it.
        startActivity(intent);
        Toast.makeText(getActivity(), R.string.thanks_spite, Toast.LENGTH_SHORT).show();
    }

    /**
     * 根据渠道打开对应的应用商店
     * @param context 上下文
     * @param packageName 应用包名
     */
    public void openMarketDetail(Context context, String packageName) {
        // 找到对应的应用商店的索引
        int index = findMarketIndex();
        // 应用市场详情
        Uri uri = Uri.parse("market://details?id=" + packageName);
        // With no store found, index is -1, the intent has no package, and any handler for market:
        // links may take it.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            if (index != -1) {
                intent.setPackage(marketPackages[index]);
            }
            // The context passed in is the application context, not an activity, so the new-task
            // flag is needed to start an activity from it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 找到对应的应用商店的索引
     * <p>
     * 找到已安装的应用商店的索引
     */
    private int findMarketIndex() {
        int index = -1;
        // 匹配渠道
        String channel = AppInfo.getChannel(AppContextHolder.getAppContext());
        if (!TextUtils.isEmpty(channel)) {
            for (int i = 0; i < marketChannels.length; i++) {
                if (marketChannels[i].equals(channel)) {
                    index = i;
                    Logger.log("SettingPreferencesFragment", "匹配到渠道=" + channel);
                    break;
                }
            }
        }
        // 判断index对应的应用是否安装
        if (index != -1) {
            List<String> packageNames = getInstalledPackageNames();
            if (!packageNames.contains(marketPackages[index])) {
                index = -1;
            }
        }
        // 读取系统应用，来选择应用商店.
        if (index == -1) {
            index = findInstalledMarketIndex(marketPackages);

            Logger.log("SettingPreferencesFragment", "未匹配到渠道，读取应用来进行跳转,索引为" + index);
        }
        return index;
    }

    private List<String> getInstalledPackageNames() {
        // The installed package list is read once and cached, so apps installed or removed while
        // this fragment lives are not seen.
        if (installedPackageNames == null) {
            installedPackageNames = new ArrayList<>();
            installedPackages = AppInfo.getInstalledPackages();
            for (int i = 0; i < installedPackages.size(); i++) {
                installedPackageNames.add(installedPackages.get(i).packageName);
            }
        }
        return installedPackageNames;
    }

    private int findInstalledMarketIndex(String[] marketPackages) {
        List<String> installedPackageNameList = getInstalledPackageNames();

        // Returns the first match, so earlier entries in marketPackages take priority.
        for (int i = 0; i < marketPackages.length; i++) {
            if (installedPackageNameList.contains(marketPackages[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 打开起始目录选择器
     */
    protected void openStartPathPicker() {
        // Directory mode (no files shown) under request code 1100, always starting at external
        // storage.
        new LFilePicker()
                .withFragment(this)
                .withRequestCode(1100)
                .withStartPath(AppConfig.externalStoragePath) // 打开指定路径下,默认sd卡
                .withChooseMode(false) // 不显示文件
                .withMutilyMode(false)
                .withTitle(getString(R.string.filepicker_start_path_title)) // 起始目录
                .withNotFoundBooks(getString(R.string.filepicker_dir_no_found)) // 找不到目录
                .withBackgroundColor(getString(R.string.filepicker_title_bg_color)) // 通知栏颜色
                .start();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker gives no data, so the method returns before hashing is cancelled and
        // nothing is stored.
        if (data == null) {
            // 没有选择文件或文件夹
            Logger.log("SettingPreferencesFragment", "onActivityResult: 没有选择文件或文件夹");
            return;
        }
        // 取消哈希
        HashCalculator.cancelHashing();
        switch (requestCode) {
            case 1100: //选择起始路径
                String startPath = data.getStringExtra("path");
                setStartPathSummary(startPath);
                // Saved under "start_path", the key loadStartPath reads.
                PrefsHelper.putString(AppContextHolder.getAppContext(), "start_path", startPath);
                break;
            case 1101: //选择计算测试用的文件
                // The picker's "path" extra becomes FileUtils' start path, so the next single-file
                // picker opens there.
                FileUtils.setStartPath(data.getStringExtra("path"));
                ArrayList<String> filePaths = data.getStringArrayListExtra("paths");
                // The picker is in single-selection mode, so only the first chosen path is used.
                String filePath = filePaths.get(0);
                final File file = new File(filePath);
                // 200MB
                if (file.length() < 200 * 1024 * 1024) {
                    showTooSmallDialog(file);
                } else {
                    // 触发计算能力
                    calculateComputingPower(file);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs only when remember-last-location is switched off; a missing setting counts as true,
        // so nothing is copied by default.
        if (!PrefsHelper.getBoolean(getActivity(), PrefsHelper.rememberLastLocationKey, true)) {
            PrefsHelper.copyStringPref(getActivity(), "start_path", "start_path_temple", AppConfig.externalStoragePath);
        }
    }

    private void showTooSmallDialog(final File file) {
        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
        ab.setTitle(R.string.tips);
        ab.setMessage(R.string.too_small_tips);
        ab.setPositiveButton(R.string.still_to_calculate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Choosing to continue runs the test on the small file anyway.
                calculateComputingPower(file);
                dialogInterface.dismiss();
            }
        });
        ab.setNegativeButton(R.string.reselection, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Choosing again reopens the picker, whose result comes back to onActivityResult
                // under 1101.
                openSingleFilePicker();
                dialogInterface.dismiss();
            }
        });
        ab.show();
    }

    private void calculateComputingPower(final File file) {
        // The dialog is shown before the work is queued; it can't be cancelled and closes only
        // when the result arrives.
        showProgressDialog(getString(R.string.dialog_caling));
        // Hashing runs on the serial background executor, so tests started one after another run
        // in order rather than at the same time.
        ThreadHelper.executeSerial(new Runnable() {
            @Override
            public void run() {
                final long ms = HashCalculator.measureHashTime(HashCalculator.MD5, file);
                // 返回主线程
                ThreadHelper.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // For an empty file nothing is computed or stored, and a long toast
                        // explains why.
                        if (file.length() > 0) {
                            // It divides before multiplying, so the result is truncated. For
                            // example, 314,572,800 bytes in 1,500 ms gives 209,715 × 1,000 =
                            // 209,715,000 bytes per second. A hash under 1 ms counts as 1 ms.
                            long bytesSecond = file.length() / Math.max(ms, 1) * 1000;
                            String formatString = Formatter.formatFileSize(getActivity(), bytesSecond);

                            ToastHelper.showShort(getString(R.string.this_time_consuming) + ms + getString(R.string.millisecond_and_per_second_power) + formatString);
                            computingPowerPref.setSummary(formatString + AppContextHolder.getAppContext().getString(R.string.per_second));
                            // Stored under "computing_power", which updateComputingPowerSummary
                            // reads the next time the screen opens.
                            PrefsHelper.putLong(getActivity(), "computing_power", bytesSecond);
                        } else {
                            ToastHelper.showLong(getString(R.string.file_length_empty));
                        }
                    }
                });
            }
        });
    }

    private void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(message);
        progressDialog.show();
        // Made non-cancelable so the back key can't close the dialog while the measurement runs.
        progressDialog.setCancelable(false);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        switch (preference.getKey()) {
            case "language":
                onLanguageChanged(preference, newValue);
                break;
            case "remeber_last_local":
                saveRememberLastLocal(newValue);
                break;
            default:
                break;
        }
        // Returning true for every key lets the framework also save the new value in its own
        // preference.
        return true;
    }

    private void saveRememberLastLocal(Object newValue) {
        // The value is converted through its string form: only "true", in any letter case, gives
        // true, and anything else, including null, gives false.
        Boolean rememberLast = Boolean.valueOf("" + newValue);
        PrefsHelper.putBoolean(getActivity(), PrefsHelper.rememberLastLocationKey, rememberLast);
    }

    private void onLanguageChanged(Preference preference, Object newValue) {
        String newLanguage = String.valueOf(newValue);
        String currLanguage = getCurrentLanguage();
        // Choosing the language already in use does nothing and does not recreate the activity.
        if (!newLanguage.equals(currLanguage)) {
            // 设置更新语言
            setLanguageSummary(preference, newLanguage);
            // The locale is applied first so that the recreated activity loads its resources in
            // the new language.
            LocaleHelper.applyLocale(getActivity(), newLanguage);
            // 重启Activity
            getActivity().recreate();
        }
    }

    /**
     * language_value holds the stored codes and language the matching display names at the same
     * indexes; a code that is not found leaves an empty summary.
     */
    private void setLanguageSummary(Preference preference, String newLanguage) {
        // 获取语言值的数组
        String[] language = getResources().getStringArray(R.array.language_value);
        // 获取语言显示的文字数组
        String[] languageValue = getResources().getStringArray(R.array.language);
        String summary = "";
        // The loop does not stop at the first match, so if a code appears twice, the name of the
        // last match is used.
        for (int i = 0; i < language.length; i++) {
            if (language[i].equals(newLanguage)) {
                summary = languageValue[i];
            }
        }
        preference.setSummary(summary);
    }
}
