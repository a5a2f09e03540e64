/*
 * Shows a grid of image entries handed in through the arguments and passes taps and long presses,
 * with the tapped entry, to the host activity as a DragCallback. Arguments are read during attach,
 * and gif entries are left out. onCreateView binds the grid, then onActivityCreated installs a
 * GridDetailAdapter over the kept entries and hides the host's loading view.
 */
package com.obsavel.videoeditor.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.activity.EditorChooseActivityTab;
import com.obsavel.videoeditor.adapter.GridDetailAdapter;
import com.obsavel.videoeditor.drag.DragCallback;
import com.obsavel.videoeditor.tool.ImageDetailInfo;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EditorChooseVRecordFragment extends Fragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {


    private GridDetailAdapter adapter;
    private EditorChooseActivityTab activity;

    private GridView gridView;
    private int filterType = 1;
    private String editorType = "editor_all";

    /**
     * The host activity, cast in onAttach(Activity); the host must implement DragCallback or
     * attach throws ClassCastException.
     */
    DragCallback dragCallback;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so gridView is bound and imageInfos is already filled by
        // readArguments.
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        adapter = new GridDetailAdapter(getActivity(), null,editorType);
        adapter.setItems(imageInfos);
        gridView.setAdapter(adapter);
        // Posted, so hideLoading runs after the current main-thread work, including this setup.
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.hideLoading();
            }
        });
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onAttach(Context context) {
        super.onAttach(context);
        // API 23 and up read arguments here; below 23 the Activity overload does, so they are read
        // once per attach.
        if (Build.VERSION.SDK_INT >= 23) {
            Logger.info("EditorChooseVRecordFragment",filterType+"onAttach context");
            readArguments((Activity) context);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.info("EditorChooseVRecordFragment",filterType+"onCreateView");
        View root = inflater.inflate(R.layout.fragment_editor_choose_vrecord, container, false);
        bindViews(root);
        if (activity == null) {
            activity = (EditorChooseActivityTab) getActivity();
        }
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.info("EditorChooseVRecordFragment",filterType+"onDetach");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
       // position indexes imageInfos, the list handed to the adapter, so gif entries removed
       // earlier do not offset it.
       dragCallback.onItemClicked(parent,view,position,imageInfos.get(position));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The return value tells the grid whether the long press was consumed.
        return dragCallback.onItemLongClicked(parent,view,position,imageInfos.get(position));
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsEvents.stop(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsEvents.start(activity);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.info("EditorChooseVRecordFragment",filterType+"===>setUserVisibleHint="+isVisibleToUser);

        super.setUserVisibleHint(isVisibleToUser);
    }

    public void bindViews(View root) {
        gridView = (GridView) root.findViewById(R.id.gridView2);

    }



    public static EditorChooseVRecordFragment newInstance(String loadType, int filterType,
                                                          String editorType, String bottomShow, Boolean isRecordResult,List<ImageDetailInfo> imageInfo) {
        EditorChooseVRecordFragment fragment = new EditorChooseVRecordFragment();
        Bundle args = new Bundle();
        args.putInt("filterType", filterType);
        args.putString("editor_type", editorType);
        // The cast requires a Serializable list such as ArrayList; other List types throw
        // ClassCastException here.
        args.putSerializable("imageDetailInfoList", (Serializable) imageInfo);
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 6.0以下在此读取参数
        if (Build.VERSION.SDK_INT < 23) {
            Logger.info("EditorChooseVRecordFragment",filterType+"onAttach activity");
            readArguments(activity);
        }
        // Unlike argument reading, this cast is not limited by API level.
        dragCallback=(DragCallback)activity;
    }

    /**
     * Appends each kept entry to imageInfos; the list argument must be present, since the loop
     * does not check it for null.
     */
    private void readArguments(Activity activity) {
        this.activity = (EditorChooseActivityTab) activity;
        if (getArguments() != null) {
            filterType = getArguments().getInt("filterType");
            editorType = getArguments().getString("editor_type");
            List<ImageDetailInfo>  tempInfos= (List<ImageDetailInfo>) getArguments().getSerializable("imageDetailInfoList");
            for (ImageDetailInfo info:tempInfos){
                // 跳过 gif
                if(info.mimeType.endsWith(".gif")){
                    continue;
                }
                imageInfos.add(info);

            }
        }
    }


    /**
     * Filled during attach and shown by the adapter; its order defines grid positions.
     */
    List<ImageDetailInfo> imageInfos = new ArrayList<>();
    private Handler handler = new Handler();
}
