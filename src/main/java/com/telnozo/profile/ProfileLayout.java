/*
 * Builds the profile screen as a LinearLayout that inflates its own layout, fills the header from
 * two sources and turns taps on its rows into navigation or edit flows. At construction, init
 * wires each row and asks the IM SDK for the user's full info: avatar, nickname, signature and
 * friend-add rule. It also starts GetUserInfoProcess, an AsyncTask that fetches coin, diamond and
 * star data over HTTP and restyles the header. onClick dispatches on the view id. The edit rows
 * open SelectionActivity and pass the result either to UpdateNickProcess, which posts a new
 * nickname to the server, or straight to updateProfile, which writes nickname, signature and allow
 * type back through the SDK. mJoinTypeIndex is shared by the SDK load, the allow-type picker and
 * updateProfile, and it indexes both join-type lists.
 */
package com.telnozo.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnozo.TelnoZoApplication;
import com.telnozo.R;
import com.telnozo.activity.ImageViewActivity;
import com.telnozo.activity.TelnozoSettings;
import com.telnozo.activity.TelnozoWebActivity;
import com.telnozo.activity.MainHelper;
import com.telnozo.activity.ProductListActivity;
import com.telnozo.chat.ChatActivity;
import com.telnozo.contact.PlayerProfileLayout;
import com.telnozo.login.UserInfo;
import com.telnozo.network.NetworkEngine;
import com.telnozo.network.UserProfileActivity;
import com.telnozo.network.util.NetUtils;
import com.telnozo.network.util.UserProfileHelper;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.utils.DemoLog;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.liteav.login.UserModel;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.CircleImageView;
import com.tencent.qcloud.tim.uikit.component.LineControllerView;
import com.tencent.qcloud.tim.uikit.component.SelectionActivity;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.gatherimage.SynthesizedImageView;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.utils.TUIKitUtils;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout is both the container and the single click listener for its rows, so every clickable
 * child lands in onClick, which tells them apart only by view id.
 */
public class ProfileLayout extends LinearLayout implements View.OnClickListener {

    private static final String TAG = ProfileLayout.class.getSimpleName();

    /**
     * Header avatar: it first shows the avatar cached in UserInfo, then the SDK face URL or a
     * default icon; tapping it opens a full-size viewer only when mAvatarURL is set.
     */
    private CircleImageView mUserIcon;

    /**
     * Menu rows: init finds each one, gives it a leading icon through its mImageView and registers
     * this class as its click listener.
     */
    private LineControllerView mModifyUserIconView;
    private LineControllerView mModifySignatureView;
    private LineControllerView mModifyNickNameView;
    private LineControllerView mModifyAllowTypeView;
    private LineControllerView mGameRecordView;
    private LineControllerView mLeaderBoardView;
    private LineControllerView mUserCenterView;
    private LineControllerView mProductListView;
    private LineControllerView mServiceView;
    private LineControllerView mTaskCenterView;
    private LineControllerView mGoAccountView;
    private LineControllerView mAboutIM;
    private LineControllerView mGoPrivacy;
    private LineControllerView mSettingView;
    private LineControllerView mGoHelper;
    private LineControllerView mGoFloating;

    /**
     * Header text lines: the account, nickname and signature lines come from the SDK load, while
     * the coin and diamond lines are filled only by GetUserInfoProcess.
     */
    private TextView mAccountView;
    private TextView mNickNameView;
    private TextView mSignatureView;
    private TextView mWyBView;
    private TextView mDiamondView;

    private TitleBarLayout mTitleBar;
    /**
     * updateProfile sends a face URL, and caches it in UserInfo, only when this is non-empty;
     * otherwise the face URL is left out of the update.
     */
    private String mIconUrl;
    /**
     * Set from the SDK face URL or from updateIcon; onClick opens the image viewer only when it is
     * non-empty, so a user with no face URL gets no viewer.
     */
    private String mAvatarURL;
    /**
     * These two lists run in parallel: the text at index i is shown for the SDK constant at index
     * i in mJoinTypeIdList, and init fills both in the order allow any, deny any, need confirm.
     */
    private ArrayList<String> mJoinTypeTextList = new ArrayList<>();
    private ArrayList<Integer> mJoinTypeIdList = new ArrayList<>();
    /**
     * Index 2 is "need confirm", which matches the content the allow-type row shows before SDK
     * data arrives; it stays unchanged when the SDK reports an allow type outside the three known
     * ones.
     */
    private int mJoinTypeIndex = 2;

    /**
     * All three constructors call init, so the view behaves the same whether it is built in code
     * or inflated from XML.
     */
    public ProfileLayout(Context context) {
        super(context);
        init();
    }

    public ProfileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProfileLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    /**
     * Refreshes only the server-side coin, diamond and star data, not the SDK profile; a new task
     * is created on each call because an AsyncTask instance can be executed only once.
     */
    public void reloadUserData() {
        GetUserInfoProcess userInfoProcess = new GetUserInfoProcess();
        userInfoProcess.execute();

    }


    /**
     * Inflating must come before every findViewById, and the header text views must be found
     * before GetUserInfoProcess starts, because its onPostExecute writes into them.
     */
    private void init() {
        inflate(getContext(), R.layout.profile_layout, this);

        mUserIcon = findViewById(R.id.self_icon);
        // Uses the cached avatar so the header shows an image before the SDK reply arrives.
        GlideEngine.loadImage(mUserIcon, UserInfo.getInstance().getAvatar());
        mUserIcon.setOnClickListener(this);


        mAccountView = findViewById(R.id.self_account);
        mNickNameView = findViewById(R.id.self_nickname);
        mSignatureView = findViewById(R.id.self_signature);
        mWyBView = findViewById(R.id.self_wyb);
        mDiamondView = findViewById(R.id.self_diamond);

        // This request runs alongside the SDK call further down. Both write the nickname line: the
        // SDK reply sets the plain nickname, and this task sets a VIP title when the user's star
        // value is positive, so the text shown is whichever write happens last.
        GetUserInfoProcess userInfoProcess = new GetUserInfoProcess();
        userInfoProcess.execute();
        // The cached user id must be numeric text, since Integer.parseInt throws on anything else;
        // the diamond line is hidden when this id differs from the network engine's own user id.
        int tvalue = Integer.parseInt(UserInfo.getInstance().getUserId());
        if (tvalue != NetworkEngine.instance().getMyUserId()) {
            mDiamondView.setVisibility(GONE);
        }


        // Only the centred title is shown; both side groups of the title bar are hidden.
        mTitleBar = findViewById(R.id.self_info_title_bar);
        mTitleBar.getLeftGroup().setVisibility(GONE);
        mTitleBar.getRightGroup().setVisibility(GONE);
        mTitleBar.setTitle(getResources().getString(R.string.profile), ITitleBarLayout.POSITION.MIDDLE);

        mModifyUserIconView = findViewById(R.id.modify_user_icon);
        mModifyUserIconView.setCanNav(false);

        mModifyUserIconView.setOnClickListener(this);
        GlideEngine.loadImage(mModifyUserIconView.mImageView, R.drawable.default_head);

        mModifySignatureView = findViewById(R.id.modify_signature);
        mModifySignatureView.setCanNav(true);
        mModifySignatureView.setOnClickListener(this);
        GlideEngine.loadImage(mModifySignatureView.mImageView, R.drawable.userlogin);

        mModifyNickNameView = findViewById(R.id.modify_nick_name);
        mModifyNickNameView.setCanNav(true);
        mModifyNickNameView.setOnClickListener(this);
        GlideEngine.loadImage(mModifyNickNameView.mImageView, R.drawable.ic_personal_member);

        mModifyAllowTypeView = findViewById(R.id.modify_allow_type);
        mModifyAllowTypeView.setCanNav(true);
        mModifyAllowTypeView.setOnClickListener(this);
        GlideEngine.loadImage(mModifyAllowTypeView.mImageView, R.drawable.group_new_friend);

        // The order of these three strings must match the order of the SDK constants added just
        // below, because one index selects from both lists.
        mJoinTypeTextList.add(getResources().getString(R.string.allow_type_allow_any));
        mJoinTypeTextList.add(getResources().getString(R.string.allow_type_deny_any));
        mJoinTypeTextList.add(getResources().getString(R.string.allow_type_need_confirm));

        mJoinTypeIdList.add(V2TIMFriendInfo.V2TIM_FRIEND_ALLOW_ANY);
        mJoinTypeIdList.add(V2TIMFriendInfo.V2TIM_FRIEND_DENY_ANY);
        mJoinTypeIdList.add(V2TIMFriendInfo.V2TIM_FRIEND_NEED_CONFIRM);


        // The account line is written at once from the SDK login user and rewritten in onSuccess
        // with the user id that the SDK returns.
        String userId = V2TIMManager.getInstance().getLoginUser();
        String userIdInfo = String.format(getResources().getString(R.string.id), userId);
        mAccountView.setText(TelnozoUtil.setNumColor(userIdInfo));
        List<String> queryList = new ArrayList<>();
        queryList.add(userId);
        // Queries a single user, so the reply is expected to hold at most one entry, which is read
        // at index 0.
        V2TIMManager.getInstance().getUsersInfo(queryList,
                new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {

                    @Override
                    public void onError(int code, String desc) {
                        DemoLog.e(TAG, "initSelfProfile err code = " + code + ", desc = " + desc);
                        // Error code 6014 triggers NetworkEngine's getSigProcess instead of a
                        // toast; every other code is shown to the user together with its
                        // description.
                        if ( code == 6014){
                            NetworkEngine.instance().getSigProcess();
                        }else{
                            ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
                        }
                    }

                    @Override
                    public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                        // A null or empty reply is only logged, and the header keeps what init put
                        // there.
                        if (v2TIMUserFullInfos == null || v2TIMUserFullInfos.size() == 0) {
                            DemoLog.e(TAG, "getUsersInfo success but is empty");
                            return;
                        }
                        V2TIMUserFullInfo v2TIMUserFullInfo = v2TIMUserFullInfos.get(0);
                        DemoLog.i(TAG, "initSelfProfile success, v2TIMUserFullInfo = " + v2TIMUserFullInfo.toString());
                        // An empty face URL loads the default icon and leaves mAvatarURL
                        // untouched, so tapping the avatar does nothing unless updateIcon set a
                        // URL earlier.
                        if (TextUtils.isEmpty(v2TIMUserFullInfo.getFaceUrl())) {
                            GlideEngine.loadImage(mUserIcon, R.drawable.default_user_icon);
                        } else {
                            mAvatarURL = v2TIMUserFullInfo.getFaceUrl();
                            GlideEngine.loadImage(mUserIcon, Uri.parse(v2TIMUserFullInfo.getFaceUrl()));
                        }
                        // Copies the face URL and nickname into the kit's general config, the same
                        // config that updateProfile later updates with the nickname.
                        TUIKitConfigs.getConfigs().getGeneralConfig().setUserFaceUrl(v2TIMUserFullInfo.getFaceUrl());
                        TUIKitConfigs.getConfigs().getGeneralConfig().setUserNickname(v2TIMUserFullInfo.getNickName());
                        mNickNameView.setText(v2TIMUserFullInfo.getNickName());
                        // An empty signature hides the header's signature line instead of showing
                        // a blank line.
                        if (v2TIMUserFullInfo.getSelfSignature().length() > 0){
                            mSignatureView.setText(v2TIMUserFullInfo.getSelfSignature());
                        }else{
                            mSignatureView.setVisibility(GONE);
                        }
                        mModifyNickNameView.setContent(v2TIMUserFullInfo.getNickName());
                        String userIdInfo = String.format(getResources().getString(R.string.id), v2TIMUserFullInfo.getUserID());
                        mAccountView.setText(TelnozoUtil.setNumColor(userIdInfo));
                        mModifySignatureView.setContent(v2TIMUserFullInfo.getSelfSignature());
                        // The default text is overwritten by the branch that matches; for example,
                        // V2TIM_FRIEND_DENY_ANY shows the deny text and sets index 1, so the
                        // picker preselects its second item. An unknown allow type blanks the row
                        // and keeps the old index.
                        mModifyAllowTypeView.setContent(getResources().getString(R.string.allow_type_need_confirm));
                        if (v2TIMUserFullInfo.getAllowType() ==  V2TIMFriendInfo.V2TIM_FRIEND_ALLOW_ANY) {
                            mModifyAllowTypeView.setContent(getResources().getString(R.string.allow_type_allow_any));
                            mJoinTypeIndex = 0;
                        } else if (v2TIMUserFullInfo.getAllowType() ==  V2TIMFriendInfo.V2TIM_FRIEND_DENY_ANY) {
                            mModifyAllowTypeView.setContent(getResources().getString(R.string.allow_type_deny_any));
                            mJoinTypeIndex = 1;
                        } else if (v2TIMUserFullInfo.getAllowType() ==  V2TIMFriendInfo.V2TIM_FRIEND_NEED_CONFIRM) {
                            mModifyAllowTypeView.setContent(getResources().getString(R.string.allow_type_need_confirm));
                            mJoinTypeIndex = 2;
                        } else {
                            mModifyAllowTypeView.setContent("");
                        }
                    }
                }
        );




        // The rows from here down only navigate; their clicks are handled in onClick with no local
        // state changed.
        mUserCenterView = findViewById(R.id.goto_usercenter);
        mUserCenterView.setCanNav(true);
        mUserCenterView.setOnClickListener(this);
        GlideEngine.loadImage(mUserCenterView.mImageView, R.drawable.application);

        mGameRecordView = findViewById(R.id.goto_gamerecord);
        mGameRecordView.setCanNav(true);
        mGameRecordView.setOnClickListener(this);
        GlideEngine.loadImage(mGameRecordView.mImageView, R.drawable.center);

        mLeaderBoardView = findViewById(R.id.goto_leaderboard);
        mLeaderBoardView.setCanNav(true);
        mLeaderBoardView.setOnClickListener(this);
        GlideEngine.loadImage(mLeaderBoardView.mImageView, R.drawable.leaderboard);

        mLeaderBoardView = findViewById(R.id.goto_moneylist);
        mLeaderBoardView.setCanNav(true);
        mLeaderBoardView.setOnClickListener(this);
        GlideEngine.loadImage(mLeaderBoardView.mImageView, R.drawable.golden);

        mProductListView = findViewById(R.id.goto_product_list);
        mProductListView.setCanNav(true);
        mProductListView.setOnClickListener(this);
        GlideEngine.loadImage(mProductListView.mImageView, R.drawable.shoppingcar);

        mServiceView = findViewById(R.id.goto_custom_service);
        mServiceView.setCanNav(true);
        mServiceView.setOnClickListener(this);
        // The account id 10088 is formatted as the string "10088", the same id that onClick uses
        // for the customer-service chat.
        List<String> userIds = new ArrayList<>();
        userIds.add(String.format("%d", 10088));

        // Load the customer service account's avatar as the row icon
        V2TIMManager.getInstance().getUsersInfo(userIds,
                new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
                    @Override
                    public void onError(int code, String desc) {
                    }

                    @Override
                    public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                        // Errors and empty replies are ignored, so the row keeps the image
                        // supplied by its layout.
                        if (v2TIMUserFullInfos == null || v2TIMUserFullInfos.size() == 0) {
                            return;
                        }
                        List<UserModel> userModels = new ArrayList<>();
                        for (V2TIMUserFullInfo v2TIMUserFullInfo : v2TIMUserFullInfos) {
                            UserModel model = new UserModel();
                            model.userId = v2TIMUserFullInfo.getUserID();
                            model.userName = v2TIMUserFullInfo.getNickName();
                            model.userAvatar = v2TIMUserFullInfo.getFaceUrl();
                            // Only a non-empty avatar replaces the row icon; the cast requires the
                            // row's image view to be a SynthesizedImageView, and setRadius(50)
                            // rounds it.
                            if (model.userAvatar.length() != 0){
                                GlideEngine.loadImage(mServiceView.mImageView, model.userAvatar);
                                ((SynthesizedImageView) mServiceView.mImageView).setRadius(50);

                            }
                        }
                    }
                }
        );

        mTaskCenterView = findViewById(R.id.goto_taskcenter);
        mTaskCenterView.setCanNav(true);
        mTaskCenterView.setOnClickListener(this);
        GlideEngine.loadImage(mTaskCenterView.mImageView, R.drawable.game);


        mGoAccountView = findViewById(R.id.goto_account);
        mGoAccountView.setCanNav(true);
        mGoAccountView.setOnClickListener(this);
        GlideEngine.loadImage(mGoAccountView.mImageView, R.drawable.account);

        mSettingView = findViewById(R.id.goto_setting);
        mSettingView.setCanNav(true);
        mSettingView.setOnClickListener(this);
        GlideEngine.loadImage(mSettingView.mImageView, R.drawable.setting);


        mGoHelper = findViewById(R.id.goto_help);
        mGoHelper.setCanNav(true);
        mGoHelper.setOnClickListener(this);
        GlideEngine.loadImage(mGoHelper.mImageView, R.drawable.help);

        mGoPrivacy = findViewById(R.id.goto_function_privacy);
        mGoPrivacy.setCanNav(true);
        mGoPrivacy.setOnClickListener(this);
        // The coin line is clickable too, and it opens the same money-list page as the money-list
        // row.
        mWyBView.setOnClickListener(this);
        GlideEngine.loadImage(mGoPrivacy.mImageView, R.drawable.male);


    }


    /**
     * Lets a caller show a newly changed avatar; it also updates mAvatarURL so a tap opens the new
     * image, but it sends nothing to the SDK.
     */
    public void updateIcon(String avataUrl) {
        mAvatarURL = avataUrl;
        GlideEngine.loadImage(mUserIcon, avataUrl);

    }

    /**
     * Most branches launch a screen and log an analytics event. Most of them cast getContext() to
     * Activity, so this view must be hosted in an Activity context or the cast throws
     * ClassCastException.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.self_icon){
            if (mAvatarURL != null && mAvatarURL.length() > 0){
                Intent intent = new Intent((Activity) getContext(), ImageViewActivity.class);
                intent.putExtra("url", mAvatarURL);
                ((Activity) getContext()).startActivity(intent);
                MobclickAgent.onEvent(getContext(), "2021_ImageViewActivity");
            }
        }else if (v.getId() == R.id.goto_gamerecord){
            // Type 255 gives the web activity an explicit page, with the network engine's user id
            // appended as a query value; the user-center and leaderboard branches pass type 0 or 1
            // with no URL.
            Intent intent = new Intent((Activity) getContext(), TelnozoWebActivity.class);
            intent.putExtra("type", 255);
            intent.putExtra("url", "https://www.goserver.example/flask/v1/gochat/embed/?page=gamerecords&getuserid="+
                    String.valueOf(NetworkEngine.instance().getMyUserId()));
            ((Activity) getContext()).startActivity(intent);
            MobclickAgent.onEvent(getContext(), "2021_goto_gamerecord");
        }else if (v.getId() == R.id.goto_moneylist){
            // This branch and the coin-line branch build the same URL, and this one logs the same
            // event name as the game-record row.
            Intent intent = new Intent((Activity) getContext(), TelnozoWebActivity.class);
            intent.putExtra("type", 255);
            intent.putExtra("url", "https://www.goserver.example/telnozo/listmoney.html?userid="+
                    String.valueOf(NetworkEngine.instance().getMyUserId()));
            ((Activity) getContext()).startActivity(intent);
            MobclickAgent.onEvent(getContext(), "2021_goto_gamerecord");
        }else if (v.getId() == R.id.goto_usercenter){
            Intent intent = new Intent((Activity) getContext(), TelnozoWebActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("getuserid", 0);
            ((Activity) getContext()).startActivity(intent);
            MobclickAgent.onEvent(getContext(), "2021_goto_usercenter");
        }else if (v.getId() == R.id.goto_leaderboard){
            Intent intent = new Intent((Activity) getContext(), TelnozoWebActivity.class);
            intent.putExtra("type", 1);
            ((Activity) getContext()).startActivity(intent);
            MobclickAgent.onEvent(getContext(), "2021_goto_leaderboard");
        }else if (v.getId() == R.id.goto_taskcenter){
            Intent intent = new Intent((Activity) getContext(), TaskCenterActivity.class);
            ((Activity) getContext()).startActivity(intent);
            MobclickAgent.onEvent(getContext(), "2021_goto_taskcenter");
        }else if (v.getId() == R.id.goto_product_list){
            // Starts the product list through the plain context, with no Activity cast, and logs
            // two events, one before and one after the launch.
            MobclickAgent.onEvent(getContext(), "LifeToBuyVIP");
            Intent intent = new Intent(getContext(), ProductListActivity.class);
            getContext().startActivity(intent);
            MobclickAgent.onEvent(getContext(), "2021_goto_product_list");
        }else if (v.getId() == R.id.goto_custom_service){
            // Builds a one-to-one chat with the fixed account "10088". The activity is started
            // from the application context, which on Android requires FLAG_ACTIVITY_NEW_TASK.
            ChatInfo chatInfo = new ChatInfo();
            chatInfo.setType(TIMConversationType.C2C.value());
            chatInfo.setId("10088");
            chatInfo.setChatName(getContext().getResources().getString(R.string.customer_service_name));

            Intent intent = new Intent(TelnoZoApplication.instance(), ChatActivity.class);
            intent.putExtra("chatInfo", chatInfo);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TelnoZoApplication.instance().startActivity(intent);
            MobclickAgent.onEvent(getContext(), "2021_goto_custom_service");

        }else if (v.getId() == R.id.goto_account){
            // LAYOUT_TYPE is 1 for a normal account and 2 when UserProfileHelper reports a
            // visitor.
            int charType = 1;
            if (UserProfileHelper.isVisitor((Activity)getContext())) {
                charType = 2;
            }

            Intent intent = new Intent((Activity) getContext(), UserProfileActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("LAYOUT_TYPE", charType);
            intent.putExtras(bundle);
            ((Activity) getContext()).startActivity(intent);
            MobclickAgent.onEvent(getContext(), "2021_goto_account");
        }else if (v.getId() == R.id.goto_setting){
            Intent intent = new Intent((Activity) getContext(), TelnozoSettings.class);
            ((Activity) getContext()).startActivity(intent);
            MobclickAgent.onEvent(getContext(), "2021_goto_setting");
        }
        else if (v.getId() == R.id.modify_nick_name){

            MobclickAgent.onEvent(getContext(), "2021_modify_nick_name");
            // When MainHelper forbids the change, only an alert is shown. Otherwise the typed
            // text, limited to 20 characters, is not applied locally; it goes to
            // UpdateNickProcess, and the views change only after the server accepts it.
            if (MainHelper.canmodifynick()) {
                Bundle bundle = new Bundle();
                bundle.putString("title", getResources().getString(R.string.modify_nick_name));
                bundle.putString("init_content", mModifyNickNameView.getContent());
                bundle.putInt("limit", 20);
                SelectionActivity.startTextSelection((Activity) getContext(), bundle,  new SelectionActivity.OnResultReturnListener() {
                    @Override
                    public void onReturn(Object text) {

                        UpdateNickProcess process = new UpdateNickProcess();
                        process.execute(text.toString());
                    }
                });
            }else{
                showAlert(getContext().getString(R.string.system_forbid_text));
            }
        }
        else if (v.getId() == R.id.modify_allow_type){
            MobclickAgent.onEvent(getContext(), "2021_modify_allow_type");
            Bundle bundle = new Bundle();
            bundle.putString("title", getResources().getString(R.string.add_rule));
            bundle.putStringArrayList("list", mJoinTypeTextList);
            bundle.putInt("default_select_item_index", mJoinTypeIndex);

            // The picker returns the chosen position as an Integer. Storing it in mJoinTypeIndex
            // makes updateProfile send the matching SDK constant; for example, position 0 sends
            // V2TIM_FRIEND_ALLOW_ANY.
            SelectionActivity.startListSelection((Activity) getContext(), bundle,  new SelectionActivity.OnResultReturnListener() {
                @Override
                public void onReturn(Object text) {
                    mModifyAllowTypeView.setContent(mJoinTypeTextList.get((Integer)text));
                    mJoinTypeIndex = (Integer)text;
                    updateProfile();
                }
            });
        }
        else if (v.getId() == R.id.modify_signature){
            MobclickAgent.onEvent(getContext(), "2021_modify_signature");
            // A new signature goes straight to the row and then to the SDK through updateProfile,
            // with no server round trip; if the SDK call fails, the row still shows the new text.
            if (MainHelper.canmodifygxqm()) {
                Bundle bundle = new Bundle();
                bundle.putString("title", getResources().getString(R.string.modify_signature));
                bundle.putString("init_content", mModifySignatureView.getContent());
                bundle.putInt("limit", 20);
                SelectionActivity.startTextSelection((Activity) getContext(), bundle, new SelectionActivity.OnResultReturnListener() {
                    @Override
                    public void onReturn(Object text) {
                        mModifySignatureView.setContent(text.toString());
                        updateProfile();
                    }
                });
            }else{
                showAlert(getContext().getString(R.string.system_forbid_text));
            }
        }
        else if (v.getId() == R.id.goto_help){
            MobclickAgent.onEvent(getContext(), "2021_goto_help");
            Intent intent = new Intent(getContext(), TelnozoWebActivity.class);
            intent.putExtra("type", 255);
            intent.putExtra("url", "https://www.goserver.example/telnozo/intro.html");
            ((Activity)getContext()).startActivity(intent);
        }
        else if (v.getId() == R.id.goto_function_privacy){
            MobclickAgent.onEvent(getContext(), "2021_goto_function_privacy");
            Intent intent = new Intent(getContext(), TelnozoWebActivity.class);
            intent.putExtra("type", 255);
            intent.putExtra("url", "https://www.goserver.example/telnozo/privacy2021.html");
            ((Activity)getContext()).startActivity(intent);
        }else if (v.getId() == R.id.self_wyb){
            MobclickAgent.onEvent(getContext(), "2021_self_wyb");
            Intent intent = new Intent(getContext(), TelnozoWebActivity.class);
            intent.putExtra("type", 255);
            intent.putExtra("url", "https://www.goserver.example/telnozo/listmoney.html?userid="+
                    String.valueOf(NetworkEngine.instance().getMyUserId()));
            ((Activity) getContext()).startActivity(intent);
        }

    }

    /**
     * The neutral button's listener is empty, so pressing it only closes the dialog; the builder
     * needs the Activity context that the cast assumes.
     */
    protected void showAlert(String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(msg);
        builder.setNeutralButton(((Activity)getContext()).getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * doInBackground posts {"newnick": text} with the session key on a worker thread, and
     * onPostExecute interprets the JSON reply on the UI thread.
     */
    class UpdateNickProcess extends AsyncTask<String, String, String> {

        public String strFrom;

        @Override
        protected void onPostExecute(String strResult) {

            // A code of 0 or more with a non-empty newnick updates the header and the row, then
            // pushes the value to the SDK, so the SDK keeps the nickname the server returned,
            // which may differ from the typed text. For example, {"code":0,"newnick":"abc"} shows
            // "abc". The codes -900 and -10 each get their own message, and other negative codes
            // get the generic one.
            try {
                JSONObject jorder = new JSONObject(strResult);
                int code = jorder.getInt("code");
                if (code >= 0){
                    String newnick = jorder.getString("newnick");
                    //content是新的昵称
                    if (newnick.length() > 0){
                        mNickNameView.setText(newnick);
                        mModifyNickNameView.setContent(newnick);
                        updateProfile();
                        showAlert(getContext().getString(R.string.update_nick_success));
                    }

                }else if ( code == -900){
                    showAlert(getContext().getString(R.string.update_nick_failed_1));
                }else if ( code == -10){
                    showAlert(getContext().getString(R.string.update_nick_failed_2));
                }else{
                    showAlert(getContext().getString(R.string.update_nick_failed_3));
                }
            } catch (JSONException e) {
                // A missing field, or a reply that is not JSON, falls back to the generic failure
                // message.
                e.printStackTrace();
                showAlert(getContext().getString(R.string.update_nick_failed_3));
            }
            super.onPostExecute(strResult);

        }

        @Override
        protected String doInBackground(String... params) {
            // This placeholder is returned on any exception or non-200 status. It is not JSON, so
            // onPostExecute lands in the catch and shows the generic failure message.
            String ret = "success";
            try {
                // params[0] is the text returned by SelectionActivity.
                String str = params[0];
                JSONObject jorder = new JSONObject();
                jorder.put("newnick", str);
                String strJson =   jorder.toString();

                // The user id goes into the path, the URL-encoded session key is appended as a
                // query value, and NetworkEngine.urlAddSessionKey then processes the URL once
                // more.
                String strUrl = String.format("https://www.goserver.example/flask/v1/telnozo/tool/updatenick/%d", NetworkEngine.instance().getMyUserId());
                String encodeSessionKey = "";
                try {
                    encodeSessionKey = URLEncoder.encode(TUIKitUtils.strTelnozoSessionKey, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                strUrl += "?sessionkey=" + encodeSessionKey;
                strUrl = NetworkEngine.urlAddSessionKey(strUrl);
                URL u = new URL(strUrl);
                HttpURLConnection connection = (HttpURLConnection) u.openConnection();
                // The 5000 ms limit applies to establishing the connection and to each read.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                // The body has to be written before getResponseCode, which sends the request and
                // reads the status line.
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Accept-Charset", "utf-8");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Type","application/json");
                // Content-Length and the body both use getBytes() with the default charset, so
                // their byte counts match; changing the encoding of one without the other would
                // break the length.
                connection.setRequestProperty("Content-Length", String.valueOf(strJson.getBytes().length));
                OutputStream outStr;
                outStr = connection.getOutputStream();
                outStr.write(strJson.getBytes());
                outStr.flush();
                outStr.close();
                int code = connection.getResponseCode();
                // Any status other than 200 leaves ret as the placeholder.
                if ( code == HttpURLConnection.HTTP_OK){
                    ret = TUIKitUtils.readString(connection.getInputStream());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

    }


    /**
     * Builds a full profile from what the rows currently show, so each call resends nickname,
     * signature and allow type together; a signature edit also resends the current nickname.
     */
    private void updateProfile() {
        final Map<String, Object> param = new HashMap<>();
        V2TIMUserFullInfo v2TIMUserFullInfo = new V2TIMUserFullInfo();
        if (!TextUtils.isEmpty(mIconUrl)) {
            v2TIMUserFullInfo.setFaceUrl(mIconUrl);
            UserInfo.getInstance().setAvatar(mIconUrl);
        }
        v2TIMUserFullInfo.setNickname(mModifyNickNameView.getContent());
        v2TIMUserFullInfo.setSelfSignature(mModifySignatureView.getContent());
        // mJoinTypeIndex must stay in the range 0 to 2, or get throws IndexOutOfBoundsException;
        // only the SDK load and the picker assign it.
        v2TIMUserFullInfo.setAllowType(mJoinTypeIdList.get(mJoinTypeIndex));

        V2TIMManager.getInstance().setSelfInfo(v2TIMUserFullInfo, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                DemoLog.e(TAG, "modifySelfProfile err code = " + code + ", desc = " + desc);
                // Uses the same error handling as the profile load in init: code 6014 calls
                // getSigProcess, and other codes are toasted.
                if ( code == 6014){
                    NetworkEngine.instance().getSigProcess();
                }else{
                    ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
                }
            }

            @Override
            public void onSuccess() {
                DemoLog.i(TAG, "modifySelfProfile success");
                if (!TextUtils.isEmpty(mIconUrl)) {
                    TUIKitConfigs.getConfigs().getGeneralConfig().setUserFaceUrl(mIconUrl);
                }
                TUIKitConfigs.getConfigs().getGeneralConfig().setUserNickname(mModifyNickNameView.getContent());
            }
        });
    }
    /**
     * Performs a GET of the user's own info, with the session key, on a worker thread;
     * onPostExecute reads retobj.retcode and then the userinfo object.
     */
    class GetUserInfoProcess extends AsyncTask<String, String, String> {

        @Override
        protected void onPostExecute(String strResult) {
            try {
                JSONObject jorder = new JSONObject(strResult);
                // A negative retcode changes nothing. Any JSON failure, including the "success"
                // placeholder left by a failed request, is only logged, so the views keep their
                // previous text.
                int nRet = jorder.getJSONObject("retobj").getInt("retcode");
                if (nRet >= 0){
                    JSONObject adObj = jorder.getJSONObject("userinfo");
                    // PlayerProfileLayout.getRichLevel turns the money value into a level, and
                    // MainHelper.formatMoney formats the amount; both fill the coin-line format
                    // string.
                    long money = adObj.getLong("User_Money");
                    String level = PlayerProfileLayout.getRichLevel(getContext(), money);
                    String wyb = MainHelper.formatMoney(money);

                    String szWybMsg = String.format(getContext().getString(R.string.wyb_show_text_title),wyb, level);
                    if(mWyBView != null)
                        mWyBView.setText(TelnozoUtil.setNumColor(szWybMsg));

                    int diamond = adObj.getInt("User_Diamond");
                    String szDiamond = String.format(getContext().getString(R.string.diamond_format_text), diamond);
                    if(mDiamondView != null) {
                        mDiamondView.setText(TelnozoUtil.setNumColor(szDiamond));
                    }

                    // A positive star value colours the nickname red and the signature blue and
                    // replaces the nickname with a VIP title. For example, VIPRemainDay 30 uses
                    // vip_title_text and 20000 uses long_vip_title_text. The star value is then
                    // stored through TelnozoUtil.setMyLoginStar.
                    int star = adObj.getInt("User_Star");
                    if (star > 0){
                        if(mNickNameView != null && mSignatureView != null && mWyBView != null) {
                            mWyBView.setTextColor(Color.BLACK);
                            mNickNameView.setTextColor(Color.BLACK);
                            mSignatureView.setTextColor(Color.BLACK);
                            mNickNameView.setTextColor(Color.RED);
                            mSignatureView.setTextColor(Color.BLUE);
                            String nick = adObj.getString("NickName");
                            int vipremainday = adObj.getInt("VIPRemainDay");

                            if (vipremainday > 10000) {
                                String szNick = String.format(getContext().getString(R.string.long_vip_title_text), nick);
                                mNickNameView.setText(szNick);
                            }else{
                                String szNick = String.format(getContext().getString(R.string.vip_title_text), nick);
                                mNickNameView.setText(szNick);
                            }

                            TelnozoUtil.setMyLoginStar(getContext(), star);

                        }
                    }else{
                        // With no star, all three lines go back to black, and the nickname text
                        // from the SDK load is left as it is.
                        if (mWyBView != null && mNickNameView != null && mSignatureView != null) {
                            mWyBView.setTextColor(Color.BLACK);
                            mNickNameView.setTextColor(Color.BLACK);
                            mSignatureView.setTextColor(Color.BLACK);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(strResult);
        }

        @Override
        protected String doInBackground(String... params) {
            String ret = "success";
            // The same id fills both userid and getuserid, so the request asks for the caller's
            // own record.
            int nCurLogin = NetworkEngine.instance().getMyUserId();
            String sessionStr = NetworkEngine.instance().getSessionKey();
            String strUrl = String.format("https://www.goserver.example/cgi-bin/getuserinfo?userid=%d&getuserid=%d", nCurLogin, nCurLogin);

            String encodeSessionKey = "";
            try {
                encodeSessionKey = URLEncoder.encode(sessionStr, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            strUrl += "&sessionkey=" + encodeSessionKey;
            try {
                strUrl = NetworkEngine.urlAddSessionKey(strUrl);
                URL u = new URL(strUrl);
                HttpURLConnection connection = (HttpURLConnection) u.openConnection();
                // With no request method set and no output enabled, HttpURLConnection sends a GET.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestProperty("Accept-Charset", "utf-8");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                int code = connection.getResponseCode();
                if ( code == HttpURLConnection.HTTP_OK){
                    ret = NetUtils.readString(connection.getInputStream());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

    }
}
