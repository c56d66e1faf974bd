/*
 * Lists the devices the current user has already shared with one friend and lets the user withdraw
 * a share by tapping it. Loading chains two GET requests: the user's own devices are filtered into
 * mDataList, then the friend's device list is fetched and the matching own devices become
 * mShared_DeviceList, the list the adapter shows. A tap opens a confirm dialog whose OK button
 * posts the cancellation. On success the device leaves the list and the host activity is told
 * through FragmentListener. The chain runs from onCreate, on pull-to-refresh and from update().
 */
package com.weltenia.smarthome.family.familyShare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.util.HexHelper;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.adapter.QuickAdapter;
import com.weltenia.smarthome.entity.ShareDevice;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.DividerItemDecoration;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.widget.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedFragment extends Fragment {
    /**
     * Both views are null until onCreateView runs; the failure callbacks of the first request test
     * mFresh for null.
     */
    private SwipeRefreshLayout mFresh;
    private EmptyRecyclerView mRecy;

    //好友信息
    private String mFriendid, mFriendName;

    //已经分享的设备
    protected List<ShareDevice> mShared_DeviceList;
    /**
     * Created with the field, unlike mShared_DeviceList, which onCreate creates before the adapter
     * is built from it.
     */
    protected List<ShareDevice> mDataList = new ArrayList<>();
    private QuickAdapter mAdapter;
    /**
     * Cast from the host in onAttach; it stays null when the cast fails, and the one use checks
     * for null.
     */
    private FragmentListener listener;

    /**
     * Stores the friend id and display name under the keys that onCreate reads back.
     */
    public static SharedFragment newInstance(String friendid, String friendName) {
        SharedFragment fragment = new SharedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("friendid", friendid);
        bundle.putString("friendName", friendName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFriendid = getArguments().getString("friendid");
        mFriendName = getArguments().getString("friendName");
        mShared_DeviceList = new ArrayList<>();
        // Starts the load before onCreateView has built mAdapter and mFresh, which the second
        // request's path uses, so the view must exist by the time the first response is handled.
        initData();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is caught and printed, leaving listener null.
            listener = (FragmentListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        mFresh = (SwipeRefreshLayout) view.findViewById(R.id.fresh_recy);
        View empty_view = view.findViewById(R.id.empty_layer);
        mRecy = (EmptyRecyclerView) view.findViewById(R.id.recy);
        mRecy.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecy.setLayoutManager(layoutManager);
        mRecy.setEmptyView(empty_view);
        // Pull-to-refresh reruns both requests.
        mFresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        initAdapter();
        return view;
    }


    private void initData() {
        getAllDeviceList();
    }

    /**
     * Fetches and filters the user's own devices the same way as ShareFragment, then hands over to
     * the friend query.
     */
    private void getAllDeviceList() {
        String username = GlobalApplication.getInstance().PREF_MANAGER.getString("username", "");
        String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");
        Rest rest = new Rest("equipment/list/new");
        rest.addParam("userId", userid);
        rest.get(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
                // Cleared first; if parsing throws, mDataList stays empty and deviceList may still
                // be null when passed on.
                mDataList.clear();
                List<ShareDevice> deviceList = null;
                try {
                    deviceList = JsonUtil.jsonArrayStringToList(rawJsonObj.getJSONArray("data").toString(), ShareDevice.class);
                    for (ShareDevice device : deviceList) {
                        // The product type loses its dashes and is converted from hex for the
                        // PowerType comparison; getPrdtype() must not be null.
                        int type = (int) HexHelper.HexConverDec(device.getPrdtype().replace("-", ""));
                        // Keeps devices with permission 1, except those with slave id 00-00 and
                        // product type 00-00-02-01 or 00-00-02-03, and those of PowerType.
                        if(device.getPermissions().equals("1")&&((device.getSlaveid().equals("00-00")&&(device.getPrdtype().equals("00-00-02-01")||device.getPrdtype().equals("00-00-02-03")))||type==AbstractSmartDevice.DeviceType.PowerType.getType())){
                            //不显示这些设备
                        }else if (device.getPermissions().equals("1")) {
                            mDataList.add(device);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The friend query runs only after mDataList is built, because its matching reads
                // that list.
                if (mDataList != null) {
                    //进行下一步查询
                    getDeviceList(deviceList);
                }
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {
                // Failures only stop the refresh animation; no message is shown.
                if (mFresh != null) {
                    mFresh.setRefreshing(false);
                }
            }

            @Override
            public void onError() {
                if (mFresh != null) {
                    mFresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Requests user/{userid}/{friendId}/equipment and keeps the own devices whose equipment id
     * appears in that response.
     */
    protected void getDeviceList(List<ShareDevice> list) {
        String username = GlobalApplication.getInstance().PREF_MANAGER.getString("username", "");
        String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");
        Rest rest = new Rest("user/" + userid + "/" + mFriendid + "/equipment");
        rest.get(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
                // Cleared and refilled rather than replaced, so the field keeps the list object
                // handed to the adapter.
                mShared_DeviceList.clear();
                List<ShareDevice> deviceList;
                try {
                    deviceList = JsonUtil.jsonArrayStringToList(rawJsonObj.getJSONArray("data").toString(), ShareDevice.class);
                    // Own devices are taken from mDataList, so a device shared with the friend but
                    // filtered out above is not listed. Example: own A, B, C and friend B, D gives
                    // [B]. A repeated id in the response adds the same device twice.
                    for (ShareDevice device : deviceList) {
                        for (ShareDevice d : mDataList) {
                            if (d.getEquipmentid() != null && device.getEquipmentId() != null && d.getEquipmentid().equals(device.getEquipmentId())) {
                                mShared_DeviceList.add(d);
                            }
                        }
                    }
                    // Unlike ShareFragment there is no separate empty case: an empty response
                    // leaves the list empty and this still refreshes the view.
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {

            }

            @Override
            public void onError() {

            }
        });
        // Runs right after the request is issued, not in its callbacks.
        mFresh.setRefreshing(false);
    }

    private void initAdapter() {
        // Rows come from mShared_DeviceList, which later code only clears, refills or removes
        // from.
        mAdapter = new QuickAdapter<ShareDevice>(mShared_DeviceList) {
            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_shared;
            }

            @Override
            public void convert(VH holder, final ShareDevice data, int position) {
                holder.setDeviceImageView(getActivity(), R.id.item_avatar, data.getEquipmentPicture());
                holder.setText(R.id.item_device, data.getEquipmentname());
                // Only slave id 00-00 gets the common_host label here; ShareFragment also gives it
                // to slave id FF-FE with product type 00-00-00-01.
                if (data.getSlaveid().equals("00-00")) {
                    holder.setText(R.id.item_type, getString(R.string.common_host));
                } else {
                    holder.setText(R.id.item_type, getString(R.string.second_host));
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a row asks for confirmation before anything is sent.
                        cancleShare(data);
                    }
                });
            }
        };
        mRecy.setAdapter(mAdapter);
    }

    private void cancleShare(final ShareDevice data) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        // The friend name and the device name are formatted into no_share_tofriend; Cancel
        // dismisses, OK calls cancle.
        builder.setTitle(getString(R.string.tip))
                .setMessage(getString(R.string.no_share_tofriend, mFriendName, data.getEquipmentname()))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancle(data);
            }
        }).create().show();
    }

    private void cancle(final ShareDevice data) {
        String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");
        // Posts the owner id, the device's equipment id, mac and slave id, and this fragment's
        // friend id as a plain parameter, not the array ShareFragment sends.
        Rest rest = new Rest("user/equipment/share/cancel");
        rest.addParam("userId", userid);
        rest.addParam("equipmentId", data.getEquipmentid());
        rest.addParam("mac", data.getMac());
        rest.addParam("slaveId", data.getSlaveid());
        rest.addParam("friendId", mFriendid);
        rest.post(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
                // The toast is shown only while the fragment is attached, but the list update
                // below runs either way.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "取消成功", Toast.LENGTH_SHORT).show();
                }
                // Removes the tapped device locally without reloading, then passes 0 to the host;
                // ShareFragment passes 1 after a share.
                mShared_DeviceList.remove(data);
                mAdapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onFragmentClickListener(0);
                }
            }

            // Failures are silent and the device stays listed.
            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {

            }

            @Override
            public void onError() {

            }
        });
    }


    /**
     * Public hook that reloads both requests from the server.
     */
    public void update() {
        initData();
    }
}
