/*
 * Lists users by name, and each row's delete icon opens a yes/no dialog. Confirming deletes that
 * user's temperature records and then the user from the LitePal database. It then calls the
 * registered listener, if one is set. The adapter's own data list is not changed here, so showing
 * the removal is left to the listener.
 */
package com.belvivel.bletemperature.adapters;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvivel.bletemperature.R;
import com.belvivel.bletemperature.data.TRecord;
import com.belvivel.bletemperature.data.User;

import org.litepal.LitePal;

public class UserListAdapter extends BaseQuickAdapter<User, BaseViewHolder> {

    private OnUserChangerListener listener;

    public UserListAdapter() {
        super(R.layout.item_userlist);
    }

    @Override
    protected void convert(BaseViewHolder helper, User item) {
        helper.setText(R.id.tv_username, item.getName());
        helper.getView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is captured per bind, so the dialog always targets the user of the row
                // that was tapped.
                showDeleteDialog(item);
            }
        });
    }

    private void showDeleteDialog(User item) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mContext.getString(R.string.delete_user) + item.getName()+"?");
        builder.setPositiveButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                int uid = item.getId();
                // Confirming for the default user silently does nothing, so that user and its
                // records are kept even though the dialog was shown.
                if(uid == User.DEFAULT_UID){
                    return ;
                }
                // The records are deleted before the user, matched on the id passed as text. This
                // leaves no records under an id that no longer exists.
                LitePal.deleteAll(TRecord.class, "userId=?",""+uid);
                item.delete();
                if(listener != null){
                    listener.onDelete();
                }
            }
        });

        // A null listener means "no" just closes the dialog.
        builder.setNegativeButton(mContext.getString(R.string.no), null);
        builder.show();
    }

    public void setListener(OnUserChangerListener listener) {
        this.listener = listener;
    }

    public interface OnUserChangerListener {
        void onDelete();
    }
}
