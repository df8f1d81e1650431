// Stand-in for TUIKit's selection screen. Text: an EditText (Bundle "title", "init_content", "limit")
// and OK, returning the text. List: Bundle "list" (strings), "default_select_item_index"; a tap
// returns the Integer index. The result goes to the OnResultReturnListener.
package com.tencent.qcloud.tim.uikit.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class SelectionActivity extends Activity {
    public interface OnResultReturnListener {
        void onReturn(Object res);
    }

    private static OnResultReturnListener listener;

    public static void startTextSelection(Context context, Bundle bundle, OnResultReturnListener l) {
        start(context, bundle, l, true);
    }

    public static void startListSelection(Context context, Bundle bundle, OnResultReturnListener l) {
        start(context, bundle, l, false);
    }

    private static void start(Context context, Bundle bundle, OnResultReturnListener l, boolean text) {
        Intent intent = new Intent(context, SelectionActivity.class).putExtras(bundle).putExtra("text_selection", text);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        listener = l;
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(b.getString("title"));
        title.setTextSize(18);
        root.addView(title);
        if (b.getBoolean("text_selection")) {
            EditText edit = new EditText(this);
            edit.setText(b.getString("init_content"));
            if (b.getInt("limit") > 0) edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(b.getInt("limit"))});
            root.addView(edit);
            Button ok = new Button(this);
            ok.setText(android.R.string.ok);
            ok.setOnClickListener(v -> finishWith(edit.getText().toString()));
            root.addView(ok);
        } else {
            ArrayList<String> items = b.getStringArrayList("list");
            ListView list = new ListView(this);
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, items));
            list.setItemChecked(b.getInt("default_select_item_index"), true);
            list.setOnItemClickListener((parent, view, position, id) -> finishWith(position));
            root.addView(list);
        }
        setContentView(root);
    }

    private void finishWith(Object result) {
        if (listener != null) listener.onReturn(result);
        listener = null;
        finish();
    }
}
