/*
 * Shows the incoming friend requests in a ListView backed by the shared mApplications list.
 * loadDataSource fetches all requests on every resume and after each answer. It keeps only
 * incoming ones and notifies the adapter. Each row's accept and refuse buttons answer their own
 * request through an Answer callback, which toasts and reloads. Errors from loading or answering
 * go to showError, which handles code 6014 by requesting a new signature instead of toasting.
 */
package com.telnozo.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telnozo.BaseActivity;
import com.telnozo.R;
import com.telnozo.network.NetworkEngine;
import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendApplicationResult;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the friend requests sent to the user, each with accept and refuse buttons. The list is
 * reloaded after each answer.
 */
public class NewFriendActivity extends BaseActivity {

    private static final String TAG = NewFriendActivity.class.getSimpleName();

    /**
     * Changed only in loadDataSource's success callback, by clearing and refilling, and then read
     * by the adapter by position.
     */
    private final List<V2TIMFriendApplication> mApplications = new ArrayList<>();
    /**
     * Assigned in onCreate, before onResume starts the first load whose callback notifies it.
     */
    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_new_friend_activity);

        TitleBarLayout titleBar = findViewById(R.id.new_friend_titlebar);
        titleBar.setTitle(getResources().getString(R.string.new_friend_title), ITitleBarLayout.POSITION.LEFT);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.getRightGroup().setVisibility(View.GONE);

        ListView listView = findViewById(R.id.new_friend_list);
        // The empty view shows whenever the list has no rows, including before the first load
        // returns.
        listView.setEmptyView(findViewById(R.id.new_friend_empty));
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mApplications.size();
            }

            @Override
            public Object getItem(int position) {
                return mApplications.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The position is used as the id, so ids are not stable across reloads.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so the listeners are set again on every call. Each captures
                // the final application for its current position.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.contact_new_friend_item, parent, false);
                }
                final V2TIMFriendApplication application = mApplications.get(position);
                String name = application.getNickname();
                ((TextView) convertView.findViewById(R.id.name)).setText(TextUtils.isEmpty(name) ? application.getUserID() : name);
                ((TextView) convertView.findViewById(R.id.add_wording)).setText(application.getAddWording());
                convertView.findViewById(R.id.accept_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 1: 同意并添加为双向好友
                        V2TIMManager.getFriendshipManager().acceptFriendApplication(application, 1, new Answer(R.string.accepted));
                    }
                });
                convertView.findViewById(R.id.refuse_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Refusing takes no response type, unlike accepting.
                        V2TIMManager.getFriendshipManager().refuseFriendApplication(application, new Answer(R.string.refused));
                    }
                });
                return convertView;
            }
        };
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume shows requests that arrived while the screen was away.
        loadDataSource();
    }

    public void loadDataSource() {
        V2TIMManager.getFriendshipManager().getFriendApplicationList(new V2TIMValueCallback<V2TIMFriendApplicationResult>() {
            @Override
            public void onSuccess(V2TIMFriendApplicationResult result) {
                // Clearing first means repeated loads replace the rows instead of appending
                // duplicates.
                mApplications.clear();
                for (V2TIMFriendApplication application : result.getFriendApplicationList()) {
                    // Requests the user sent are dropped, e.g. one incoming and one outgoing
                    // request show as a single row.
                    if (application.getType() == V2TIMFriendApplication.V2TIM_FRIEND_APPLICATION_COME_IN) {
                        mApplications.add(application);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String desc) {
                showError(code, desc);
            }
        });
    }

    private void showError(int code, String desc) {
        TUIKitLog.e(TAG, "err code = " + code + ", desc = " + desc);
        // Code 6014 shows no toast; only the new signature is requested.
        if (code == 6014) {
            NetworkEngine.instance().getSigProcess();
        } else {
            ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
        }
    }

    /**
     * Shows doneText and reloads the list once a request is accepted or refused.
     */
    private class Answer implements V2TIMValueCallback<V2TIMFriendOperationResult> {
        /**
         * A string resource id, e.g. R.string.accepted or R.string.refused.
         */
        private final int doneText;

        Answer(int doneText) {
            this.doneText = doneText;
        }

        @Override
        public void onSuccess(V2TIMFriendOperationResult result) {
            ToastUtil.toastShortMessage(getString(doneText));
            // Reloads the list from the server after the answer instead of removing the row
            // locally.
            loadDataSource();
        }

        @Override
        public void onError(int code, String desc) {
            // On failure nothing is reloaded, so the answered row stays in the list.
            showError(code, desc);
        }
    }
}
