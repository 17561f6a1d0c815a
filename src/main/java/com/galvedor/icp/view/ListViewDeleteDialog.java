/*
 * An AlertDialog that keeps a layout resource id given at construction and shows that layout as
 * its whole content once the dialog is created.
 */
package com.galvedor.icp.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 删除ListView中的数据项目时弹出的对话框
 */
public class ListViewDeleteDialog extends AlertDialog{

    /**
     * Layout resource id, set by every constructor and read only in onCreate.
     */
    private int ContentViewId;

    public ListViewDeleteDialog (Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener,int ContentViewId) {
        super(context, cancelable, cancelListener);
        this.ContentViewId=ContentViewId;
    }

    public ListViewDeleteDialog (Context context, int theme,int ContentViewId) {
        super(context, theme);
        this.ContentViewId=ContentViewId;
    }

    public ListViewDeleteDialog (Context context,int ContentViewId) {
        super(context);
        this.ContentViewId=ContentViewId;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, so this layout replaces the content AlertDialog sets up
        // there.
        setContentView(ContentViewId);
    }
}
