/*
 * Shows the final screen of the scan flow, in one of three layouts chosen by a section number, and
 * sends a section-specific result code back to the hosting activity. The section number and an int
 * array of app counts come in through newInstance, which stores them as fragment arguments.
 * onCreate reads them back and, when no suspicious apps remain, removes the ongoing notification.
 * onCreateView looks up every layout, view, drawable and string array by name, then fills either
 * the single-count layout or the deleted/not-deleted layout. The OK button and the activity's back
 * image both end the activity through finishUiScan.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;
import com.WellaVik.mVaccine.b2b2c.util.NotificationUtil;
import com.solrelia.smartmedic.VLog;

public class UiScanFinishFragment extends Fragment {
    private static final String CURE_INFO = "cureinfo";
    private static final String SECTION = "section";

    /**
     * These values also index mainImgArray and the two string arrays, so they must stay 0, 1 and 2
     * in the same order as those arrays.
     */
    public static final int SECTION_COMPLETE = 0;//검사 완료(악성 의심 앱이 없을때)
    public static final int SECTION_SAFE = 1;//격리 조치 완료(격리 성공)
    public static final int SECTION_UNSAFE = 2;//악성 의심 앱 확인(격리 실패일때)

    final String LOG_TAG = "UiScanResultFragment";

    /**
     * Count array: index 0 is shown for SECTION_COMPLETE, index 1 is the deleted count, and index
     * 2 is the remaining count that also decides whether the notification is cancelled.
     */
    private int[] cureinfo;
    Context  context;

    private int curSection = 0;
    /**
     * Drawable names resolved at runtime through getResourceId, ordered by section number.
     */
    private String[]  mainImgArray = {  "mvaccine_uiscan_finish_complete",
            "mvaccine_uiscan_finish_safe",
            "mvaccine_uiscan_finish_unsafe",
    };
    public UiScanFinishFragment() {
    }

    /**
     * Values go into the arguments bundle rather than fields, so they are read back in onCreate
     * and are still there when the system recreates the fragment.
     */
    public static UiScanFinishFragment  newInstance(int section, int[] cureinfo) {
        UiScanFinishFragment fragment = new UiScanFinishFragment();
        Bundle args = new Bundle();
        args.putInt(SECTION, section);
        args.putIntArray(CURE_INFO, cureinfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();

        if (getArguments() != null) {
            curSection = getArguments().getInt(SECTION);
            cureinfo = getArguments().getIntArray(CURE_INFO);
        }

        // For example, {0, 3, 0} cancels notification 123456, while {0, 2, 1} leaves it showing
        // because one app is still installed.
        if(cureinfo[2]<1) {//남은 악성 의심 앱이 없으면 Notification을 지운다.
            NotificationUtil.cancelNotification(getActivity(), 123456);
        }

    }
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resources are found by name rather than by generated constants, and container's context
        // is used for the lookups, so this needs a non-null container.
        View rootView = inflater.inflate(UiScanActivity.getResourceId(container.getContext(), "layout", "mvaccine_uiscan_fragment_finish"), container, false);
        ImageView mainImg = (ImageView)rootView.findViewById(UiScanActivity.getResourceId(container.getContext(), "id", "mvMainIv"));
        TextView msg  = (TextView)rootView.findViewById(UiScanActivity.getResourceId(container.getContext(), "id", "mvMessage"));
        String[] finishMsg = getStringArray(container.getContext(), "mv_uiscan_finish_msg_result");
        // curSection indexes the string array directly, so it must be 0 to 2 and the array must
        // have at least three entries.
        msg.setText(finishMsg[curSection]);
        mainImg.setImageResource(UiScanActivity.getResourceId(container.getContext(), "drawable", mainImgArray[curSection]));

        LinearLayout okBtn = (LinearLayout)rootView.findViewById(UiScanActivity.getResourceId(container.getContext(), "id", "mvResultOkBtn"));
        LinearLayout resultLayout1 = (LinearLayout)rootView.findViewById(UiScanActivity.getResourceId(container.getContext(), "id", "resultLayout1"));
        LinearLayout resultLayout2 = (LinearLayout)rootView.findViewById(UiScanActivity.getResourceId(container.getContext(), "id", "resultLayout2"));


        TextView mvPage1Title = (TextView)rootView.findViewById(UiScanActivity.getResourceId(container.getContext(), "id", "mvPage1Title"));
        TextView mvPage1AppCnt = (TextView)rootView.findViewById(UiScanActivity.getResourceId(container.getContext(), "id", "mvPage1AppCnt"));

        TextView deleteAppCount = (TextView)rootView.findViewById(UiScanActivity.getResourceId(container.getContext(), "id", "mvPage2DelAppCnt"));
        TextView unDeleteAppCount = (TextView)rootView.findViewById(UiScanActivity.getResourceId(container.getContext(), "id", "mvPage2NotDelCnt"));

        VLog.d(LOG_TAG, "SECTION :: " + curSection);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishUiScan();
            }
        });
        ((UiScanActivity)getActivity()).mvBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishUiScan();
            }
        });

        // Sections 0 and 1 share the single-count layout and differ only in title and count;
        // section 2 switches to the two-count layout.
        switch(curSection){
            case SECTION_COMPLETE:
                resultLayout1.setVisibility(View.VISIBLE);
                resultLayout2.setVisibility(View.GONE);

                mvPage1Title.setText(getStringArray(container.getContext(), "mv_uiscan_finish_msg_apps")[curSection]);
                // The count is joined with the literal unit suffix, giving "5개" for cureinfo[0] =
                // 5.
                mvPage1AppCnt.setText(cureinfo[0] + "개");
                break;
            case SECTION_SAFE:
                //for case SECTION_SAFE
                resultLayout1.setVisibility(View.VISIBLE);
                resultLayout2.setVisibility(View.GONE);

                mvPage1Title.setText(getStringArray(container.getContext(), "mv_uiscan_finish_msg_apps")[curSection]);
                mvPage1AppCnt.setText(cureinfo[1] + "개");
                break;
            // For example, {0, 2, 1} shows "2개" deleted and "1개" not deleted.
            case SECTION_UNSAFE://for case SECTION_UNSAFE
                resultLayout1.setVisibility(View.GONE);
                resultLayout2.setVisibility(View.VISIBLE);
                String deleteCnt = cureinfo[1] + "개";
                String unDeleteCnt = cureinfo[2] + "개";

                deleteAppCount.setText(deleteCnt);
                unDeleteAppCount.setText(unDeleteCnt);

                break;
        }

        return rootView;
    }

    private String[] getStringArray(Context context, String arrName){//R.array를 읽어서 리턴하는 메소드
        // Looks up the array id by name through the activity helper, then loads it from the given
        // context's resources.
        int id = UiScanActivity.getResourceId(context, "array", arrName);
        String[] result = context.getResources().getStringArray(id);
        return result;
    }

    private void finishUiScan(){//현재의 Fragment에 따라 적절한 resultCode를 setResult와 함께 리턴한다.
        // Result codes are 1000 for complete, 1010 for safe and 1100 for unsafe; any other section
        // sets no result and leaves the activity open.
        switch(curSection){
            case SECTION_COMPLETE:
                getActivity().setResult(1000);
                getActivity().finish();
                break;
            case SECTION_SAFE:
                getActivity().setResult(1010);
                getActivity().finish();
                break;
            case SECTION_UNSAFE:
                getActivity().setResult(1100);
                getActivity().finish();
                break;
        }
    }
}
