/*
 * Searches wedding experts by free text typed into an auto-complete field. On the keyboard's
 * search action, the text is matched first against expert type names and then against area names.
 * The request is then sent by type id, by area id or as a plain name search, whichever matches
 * first. A progress dialog with a timeout covers the request. The search response refreshes the
 * list or shows the empty hint, and tapping a result opens that expert's detail screen by user id.
 */
package com.mireno.wedding.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mireno.wedding.R;
import com.mireno.wedding.adapter.SearchListAdapter;
import com.mireno.wedding.event.HttpResponseEvent;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.ExpertInfo;
import com.mireno.wedding.util.Debug;
import com.mireno.wedding.util.TipTool;

import java.util.List;

/**
 * Acts as its own text watcher, item listener and editor action listener for the search field and
 * the result list.
 */
public class SearchActivity extends AbsActivity implements TextWatcher, AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
    /**
     * Search modes chosen by analyzeSearchType; -1 means no mode has been chosen.
     */
    private static final int TYPE_SEARCH_BY_AREA = 0;
    private static final int TYPE_SEARCH_BY_TYPE = 1;
    private static final int TYPE_SEARCH_BY_NAME = 2;

    private int searchType = -1;
    private String nickname;
    private String typeId, areaId;
    private List<String> areaIds, typeIds, areaNames, typeNames;
    private AutoCompleteTextView autoTextView;
    private View emptyView;
    private ImageButton btnCancel;
    private SearchListAdapter adapter;
    private ListView searchList;
    private TextView stubTip;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // request timed out
            case MSG_HTTP_REQUEST_TIMEOUT: {
                // A timeout only closes the dialog; the list keeps its previous results.
                mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);
                TipTool.onDestroyProgressDialog();
            }
            break;
        }

        return true;
    }

    @Override
    public boolean handleAsynMsg(Message msg) {
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        searchType = TYPE_SEARCH_BY_NAME;

        // The clear button is shown only while the field holds text.
        if (TextUtils.isEmpty(text)) {
            btnCancel.setVisibility(View.INVISIBLE);
        } else {
            btnCancel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void freeData() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back: {
                finish();
            }
            break;

            case R.id.cancel: {
                // Clearing the editable triggers afterTextChanged, which hides the clear button
                // again.
                autoTextView.getEditableText().clear();
            }
            break;
        }
    }

    private void hideSoftInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(autoTextView.getWindowToken(), 0);
        }
    }

    /**
     * Chooses a mode by substring match, and the first name that contains the text wins; for
     * example, with type names ["Host", "Photographer"], the text "Photo" matches index 1, and
     * typeIds.get(1) is sent. Each id list must line up index by index with its name list.
     */
    private void analyzeSearchType(String text) {
        areaIds = WeddingManager.getAreaIds();
        areaNames = WeddingManager.getAreaNames();
        typeIds = WeddingManager.getExpertTypeIds();
        typeNames = WeddingManager.getExpertTypeNames();

        // Clears the ids from the previous search so that only the one chosen now is set.
        areaId = null;
        typeId = null;

        searchType = -1;

        if (typeIds != null && typeNames != null) {
            for (int i = 0; i < typeNames.size(); i++) {
                if (typeNames.get(i).contains(text)) {
                    searchType = TYPE_SEARCH_BY_TYPE;
                    typeId = typeIds.get(i);
                    return;
                }
            }
        } else {
            // Type lists are not loaded yet, so a fetch is requested and this search falls through
            // to area or name matching.
            WeddingManager.requestExpertTypes();
        }

        if (areaIds != null && areaNames != null) {
            for (int i = 0; i < areaNames.size(); i++) {
                if (areaNames.get(i).contains(text)) {
                    searchType = TYPE_SEARCH_BY_AREA;
                    areaId = areaIds.get(i);
                    return;
                }
            }
        } else {
            // Area lists are missing, so they are parsed for later searches, and this one falls
            // back to a name search.
            WeddingManager.parseArea();
        }

        searchType = TYPE_SEARCH_BY_NAME;
    }

    /**
     * Reached only with non-empty text, which matters because every name contains the empty string
     * and the type scan would always match its first entry.
     */
    private void searchExpert() {
        String text = autoTextView.getText().toString();
        analyzeSearchType(text);
        Debug.o(new Exception(), "text : " + text + ", searchType : " + searchType + ", areaId : " + areaId + ", typeId = " + typeId);
        switch (searchType) {
            case TYPE_SEARCH_BY_AREA: {
                WeddingManager.searchExpertByArea(areaId);
            }
            break;

            case TYPE_SEARCH_BY_TYPE: {
                WeddingManager.searchExpertByType(typeId);
            }
            break;

            case TYPE_SEARCH_BY_NAME: {
                WeddingManager.searchExpertByName(text);
            }
            break;
        }

        TipTool.onCreateProgressDialog(this);
        // The response handler removes this timeout and closes the dialog.
        mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_search);
    }

    @Override
    public void initData() {
        adapter = new SearchListAdapter(this);
    }

    @Override
    public void initView() {
        View back = findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.tab_expert);

        autoTextView = (AutoCompleteTextView) findViewById(R.id.search_text);
        autoTextView.addTextChangedListener(this);
        autoTextView.setOnEditorActionListener(this);

        btnCancel = (ImageButton) findViewById(R.id.cancel);
        btnCancel.setOnClickListener(this);

        searchList = (ListView) findViewById(R.id.search_list);
        searchList.setOnItemClickListener(this);
        searchList.setAdapter(adapter);

        emptyView = findViewById(R.id.empty);
        emptyView.setOnClickListener(this);

        stubTip = (TextView) findViewById(R.id.stub_tip);
    }

    @Override
    public void saveData() {
    }

    @Override
    public void updateView() {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        Intent intent = new Intent(this, ExpertUserInfoDetailActivityNew.class);
        // Passes the tapped expert's user id to the detail screen under the "uid" key.
        intent.putExtra("uid", ((ExpertInfo) adapter.getItem(index)).userId);
        startActivity(intent);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        Debug.o(new Exception(), "actionId = " + actionId);
        switch (actionId) {
            // Only the keyboard's search action starts a search; empty text shows a toast instead.
            case EditorInfo.IME_ACTION_SEARCH: {
                if (!TextUtils.isEmpty(autoTextView.getText().toString())) {
                    hideSoftInputMethod();
                    searchExpert();
                } else {
                    Toast.makeText(this, R.string.input_is_null, Toast.LENGTH_LONG).show();
                }
            }
            break;
        }

        // Returning false lets the default editor-action handling still run.
        return false;
    }

    @Override
    public void onEventMainThread(HttpResponseEvent evt) {
        switch (evt.requestType) {
            // expert search response
            case HttpResponseEvent.TYPE_REQUEST_SEARCH_EXPERT: {
                TipTool.onDestroyProgressDialog();
                mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);
                adapter.notifyUpdate();
                // The empty view is attached to the list only after a response with no experts.
                if (adapter.getCount() == 0) {
                    searchList.setEmptyView(emptyView);
                    stubTip.setText(R.string.expert_stub_text);
                }

                // Every response scrolls back to the first result.
                searchList.setSelection(0);
            }
            break;
        }
    }
}
