/*
 * Fixes the setup order for its subclasses: onCreate sets the content view from getLayoutId() and
 * only then calls initViews(). Because of that order, subclasses can look up the layout's views
 * inside initViews. replaceFragment swaps a fragment into a container in one committed
 * transaction.
 */
package com.zalnovik.hashmaster.ui.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 抽象基类<br/>
 * 在{@link #onCreate(Bundle)}中调用setContentView方法，
 * 然后调用initViews()方法，初始化该布局下的控件，绑定
 * view事件
 */

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Runs after setContentView, so findViewById calls inside initViews can find this layout's
        // views.
        initViews();
    }

    /**
     * 为Fragment提供一个简便的替换方法
     */
    protected void replaceFragment(int resId, Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(resId, fragment);
        ft.commit();
    }

    /**
     * 返回layout布局的id
     */
    protected abstract int getLayoutId();

    /**
     * 用于初始化布局文件中的控件<br/>
     * 其中包括：查找控件、设置UI属性、添加控件事件等<br/>
     * 其实是将oncreate的内容抽取出来
     */
    protected abstract void initViews();
}
