/*
 * Lists the suspicious apps stored in the local database, lets the user tick some, and then
 * uninstalls the ticked ones one after another through the system uninstall screen. Tick state
 * lives in each row map under "check", so the adapter, the select-all box and the bottom button
 * all read and write the same maps in malList. Uninstall requests are chained through
 * onActivityResult, with each request code being the app's index in selectedMalList. After the
 * last one returns, the fragment checks which packages are really gone, drops their database rows,
 * and hands the deleted and remaining counts to UiScanFinishFragment through the activity.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.solrelia.smartmedic.VLog;

import java.util.ArrayList;
import java.util.Map;

public class UiScanResultFragment extends Fragment {
    final String LOG_TAG = "UiScanResultFragment";

    Context  context;
    DBManager 			dbManager;

    /**
     * Each row map is read here under the keys packageName, virusName, _id and check, where check
     * holds "Y" or "N".
     */
    ArrayList<Map<String, String>>  malList;//Detected Malware Apps
    /**
     * Filled only when the bottom button is pressed; positions in this list double as uninstall
     * request codes.
     */
    ArrayList<Map<String, String>>  selectedMalList;//Selected Malware Apps

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        // Opens the shared DBManager instance for "MVCSM.db" at version 2; the application context
        // keeps it from holding on to the activity.
        dbManager = DBManager.getInstance(context, "MVCSM.db", null, 2);
        PackageManager packageManager = context.getPackageManager();
        malList = dbManager.renewalVList(packageManager, dbManager.getVList());
        selectedMalList = new ArrayList<Map<String, String>>();

        VLog.d(LOG_TAG, "onCreate list size  :: " + malList.size());
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(UiScanActivity.getResourceId(context, "layout", "mvaccine_uiscan_fragment_result"), container, false);
        TextView mvResultTitle = (TextView) rootView.findViewById(UiScanActivity.getResourceId(context, "id", "mvResultTitle"));
        ListView listView = (ListView)rootView.findViewById(UiScanActivity.getResourceId(context, "id", "mvResultListView"));
        LinearLayout bottomLayout =(LinearLayout)rootView.findViewById(UiScanActivity.getResourceId(context, "id", "mvBtmLayout"));
        CheckBox allCheck = (CheckBox)rootView.findViewById(UiScanActivity.getResourceId(context, "id", "mvResultCkAll"));

        // The result message is formatted with the total number of listed apps, and the helper
        // then renders that text as HTML.
        mvResultTitle.setText(UiScanActivity.getStringfromHtmlByMsg(context.getString(UiScanActivity.getResourceId(context, "string", "mv_uiscan_result_msg"), malList.size())));
        final MalResultAdapter malResultAdapter = new MalResultAdapter();
        listView.setAdapter(malResultAdapter);

        // Ticking or unticking the all box rewrites every row's check value, then redraws the list
        // so the checkboxes match.
        allCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                malResultAdapter.checkAllItems(isChecked);
            }
        });


        ((UiScanActivity)getActivity()).mvBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving from this screen reports 1100 without uninstalling anything.
                getActivity().setResult(1100);
                getActivity().finish();
            }
        });
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gathers every ticked row in list order, so the first ticked app gets request
                // code 0.
                if(malList.size() < 1) return;
                for(Map<String, String> m: malList){
                    if(m.get("check").equals("Y")){
                        selectedMalList.add(m);
                    }
                }
                if(selectedMalList.size() > 0){
                    // Uninstall requests are started one at a time. onActivityResult starts the next
                    // index, and tallies only after the highest index returns.
                    requestUninstall(0);
                }
            }
        });
        return rootView;
    }

    private void requestUninstall(int index) {
        //요청 코드로 목록의 인덱스를 넘겨 결과를 구분한다.
        Intent i1 = new Intent(Intent.ACTION_DELETE);
        // ACTION_DELETE with a package: URI opens the system uninstall confirmation for that
        // package.
        i1.setData(Uri.parse("package:" + selectedMalList.get(index).get("packageName")));
        // Passing the index as the request code is what lets onActivityResult know which app just
        // returned and which one comes next.
        startActivityForResult(i1, index);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        VLog.d(LOG_TAG, "onActivityResult requestCode : " + requestCode);
        // resultCode is not checked, so a cancelled uninstall still moves the chain on to the next
        // app.
        if(selectedMalList == null || selectedMalList.size() < 1) return;
        // Only the result with request code size minus one starts the tally. With three selected
        // apps, codes 0 and 1 start the next uninstall request and code 2 continues.
        if(requestCode >= 0 && requestCode < selectedMalList.size()-1){
            requestUninstall(requestCode + 1);
            return;
        }
        // Any other code, such as one outside the list, is ignored.
        if(requestCode != selectedMalList.size()-1) return;//for최종 액티비티이면, 결과 리턴

        // The tally covers the whole malList, not only the selected apps, so apps that were never
        // ticked count as remaining.
        int deletedAppCount = deleteMalDBandReturnCnt(malList); // 실제 삭제된 App Count 리턴.
        int remainedAppCount = malList.size() - deletedAppCount;

        VLog.d(LOG_TAG, "selected Mal Count : " + selectedMalList.size());
        VLog.d(LOG_TAG, "Deleted App Count : " + deletedAppCount);
        VLog.d(LOG_TAG, "UnSafe App Count : " + remainedAppCount);

        //남은 앱 수에 따라 결과 Fragment 분기
        if(remainedAppCount > 0){//SECTION_UNSAFE
            // Index 0 stays 0 because the finish screen reads it only for SECTION_COMPLETE; for
            // example, 4 listed apps with 3 uninstalled give {0, 3, 1}.
            int[] userInfo = new int[]{0, deletedAppCount, remainedAppCount};
            ((UiScanActivity)getActivity()).setFragment(9003, UiScanFinishFragment.SECTION_UNSAFE, userInfo);
        }
        else{//SECTION_SAFE
            int[] userInfo = new int[]{0, deletedAppCount, remainedAppCount};
            ((UiScanActivity)getActivity()).setFragment(9003, UiScanFinishFragment.SECTION_SAFE, userInfo);
        }
    }

    /**
     * Counts the listed apps whose packages are no longer installed and removes their database
     * rows. For example, a list of 4 where 2 packages are gone starts at 4, drops by 1 for each of
     * the 2 still found, and returns 2.
     */
    private int deleteMalDBandReturnCnt(ArrayList<Map<String, String>> malList){
        int unSafeCnt = malList.size();
        if(malList.size() < 1) return 0;

        PackageManager packageManager = context.getPackageManager();
        for(int i = 0; i < malList.size(); i++){
            Map<String, String> info = malList.get(i);
            String packageName = info.get("packageName");

            try {
                // getPackageInfo throws when the package is not installed, so only installed apps
                // reach the decrement.
                if (packageManager.getPackageInfo(packageName, 0) != null) {
                    unSafeCnt--;
                }
            } catch (Exception e) {
                //DB에서 삭제한다.
                String removeAppInfoId = info.get("_id");
                // The row is removed by its _id; malList itself keeps the entry, so later size
                // checks still include it.
                dbManager.deleteVList(removeAppInfoId);
            }
        }
        return unSafeCnt;
    }

    /**
     * Draws one row per malList entry, and reads and writes tick state straight into that entry's
     * map.
     */
    class MalResultAdapter extends BaseAdapter {

        /**
         * Created along with the adapter in onCreateView, after onCreate has set context.
         */
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public MalResultAdapter(){
        }

        @Override
        public int getCount() {
            return malList.size();
        }
        @Override
        public Object getItem(int position) {
            return malList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void checkAllItems(boolean isAllchecked){
            // An empty list is left as it is, with no redraw.
            if(malList.size() < 1) return;
            for(Map<String, String> m : malList){
                m.put("check", isAllchecked ? "Y" : "N");
            }
            notifyDataSetChanged();
        }
        class ViewHolder{
            public TextView appName;
            public TextView virusName;
            public CheckBox checkBox ;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row's cached views through its tag, so findViewById runs only when
            // a row is first inflated.
            ViewHolder viewHolder = null;

            if (convertView == null) {
                convertView = inflater.inflate(UiScanActivity.getResourceId(context, "layout", "mvaccine_uiscan_result_item"), parent, false);
                viewHolder = new ViewHolder();
                viewHolder.appName = (TextView) convertView.findViewById(UiScanActivity.getResourceId(context, "id", "mvResultAppName"));
                viewHolder.virusName = (TextView) convertView.findViewById(UiScanActivity.getResourceId(context, "id", "mvResultVirusName"));
                viewHolder.checkBox = (CheckBox) convertView.findViewById(UiScanActivity.getResourceId(context, "id", "mvMalCkbox"));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            final Map<String, String>  malInfo = malList.get(position);

            String appPackage = malInfo.get("packageName");
            String virusName= malInfo.get("virusName");
            // Loads the label from the package manager each time the row is drawn; an empty string
            // comes back if the lookup fails.
            String appName = getAppLable(appPackage);
            String check = malInfo.get("check");
            // An empty virus name is shown as it is and not passed to the converter.
            if(!virusName.equals("")){//빈 이름이 아니면 표시용으로 변환
                virusName = CommonUtil.convertVirusName(virusName);
            }


            // 재사용된 View의 이전 항목 리스너가 호출되지 않도록 먼저 해제한다.
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            viewHolder.checkBox.setChecked(check.equals("Y"));//List로부터 Checked Value를 불러와 가져온다.
            viewHolder.appName.setText(appName);
            viewHolder.virusName.setText(virusName);
            // The listener captures this row's map, so a tick change updates that map in place.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String check = (isChecked ? "Y" : "N");
                    malInfo.put("check",  check);
                }
            });

            return convertView;
        }

        /**
         * Any failure, such as a package that has just been uninstalled, prints the stack trace
         * and returns an empty label, so the row is still drawn.
         */
        private String getAppLable(String packageName) {
            String appLabel = "";
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo ai = packageManager.getPackageInfo(packageName, 0).applicationInfo;
                return ai.loadLabel(packageManager).toString();
            } catch (Exception e) {
                e.printStackTrace();
                return appLabel;
            }
        }
    }

}
