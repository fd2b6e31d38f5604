/*
 * Keeps the list in step with the database by reloading it whole: initData reads every User
 * through LitePal and hands the list to the adapter. Adding through the dialog and the adapter's
 * delete callback both end in initData. After either change the list is re-read rather than
 * patched.
 */
package com.belvivel.bletemperature.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belvivel.bletemperature.R;
import com.belvivel.bletemperature.adapters.UserListAdapter;
import com.belvivel.bletemperature.base.BaseActivity;
import com.belvivel.bletemperature.data.User;

import org.litepal.LitePal;

/**
 * Lists the users; adds one by name, and reloads after the adapter has deleted one.
 */
public class UserListActivity extends BaseActivity {
    /**
     * Set in initView; initData uses it, so initData must run after initView.
     */
    private UserListAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, UserListActivity.class));
    }

    @Override
    protected int getResourceId() {
        return R.layout.activity_user_list;
    }

    @Override
    public void initView() {
        adapter = new UserListAdapter();
        adapter.setListener(new UserListAdapter.OnUserChangerListener() {
            @Override
            public void onDelete() {
                // The adapter removes the user; the activity only reloads the list.
                initData();
            }
        });
        ((RecyclerView) findViewById(R.id.rv_users)).setAdapter(adapter);
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });
    }

    @Override
    public void initData() {
        adapter.setNewData(LitePal.findAll(User.class));
    }

    private void showAddDialog() {
        final EditText etName = new EditText(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_user));
        builder.setView(etName);
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Trimming makes a name of only spaces count as empty.
                String name = etName.getText().toString().trim();
                // An empty name adds nothing.
                if (!TextUtils.isEmpty(name)) {
                    User user = new User();
                    user.setName(name);
                    // save stores the row and gives it its id before the reload reads it back.
                    user.save();
                    initData();
                }
            }
        });
        // With no listener, the No button just closes the dialog.
        builder.setNegativeButton(getString(R.string.no), null);
        builder.show();
    }
}
