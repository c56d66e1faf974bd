/*
 * Lists the devices the current user has already shared with one friend and lets the user withdraw
 * a share by tapping it. Loading chains two GET requests: the user's own devices are filtered into
 * mDataList, then the friend's device list is fetched and matched by equipment id, and the
 * matching entries become mNoShare_DeviceList, the list the adapter shows. A tap opens a confirm
 * dialog whose OK button posts the share. On success the device leaves the list and the host
 * activity is told through FragmentListener. The chain runs from onCreate, on pull-to-refresh and
 * from update().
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareFragment extends Fragment {
    /**
     * Both views are null until onCreateView runs; the failure callbacks of the first request test
     * mFresh for null before using it.
     */
    private SwipeRefreshLayout mFresh;
    private EmptyRecyclerView mRecy;

    //好友信息
    private String mFriendid, mFriendName;

    //未分享的设备
    protected List<ShareDevice> mNoShare_DeviceList;
    /**
     * Adapter over mNoShare_DeviceList, built in initAdapter during onCreateView.
     */
    private QuickAdapter mAdapter;
    /**
     * Devices the user may share, after the filter in getAllDeviceList; getNoShareDevice removes
     * the shared ones from it in place, so after a full load it holds the same entries as
     * mNoShare_DeviceList.
     */
    protected List<ShareDevice> mDataList;

    /**
     * Host activity cast in onAttach; it stays null if the activity does not implement
     * FragmentListener, and the one use checks for null.
     */
    private FragmentListener listener;

    //已经分享的设备
    protected List<ShareDevice> mShared_DeviceList;


    /**
     * Stores the friend id and display name as arguments under the keys that onCreate reads back.
     */
    public static ShareFragment newInstance(String friendid, String friendName) {
        ShareFragment fragment = new ShareFragment();
        Bundle bundle = new Bundle();
        bundle.putString("friendid", friendid);
        bundle.putString("friendName", friendName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments come from newInstance; creating the fragment without them makes
        // getArguments() return null here.
        mFriendid = getArguments().getString("friendid");
        mFriendName = getArguments().getString("friendName");
        mDataList = new ArrayList<>();
        mNoShare_DeviceList = new ArrayList<>();
        mShared_DeviceList = new ArrayList<>();

        // Starts the load before onCreateView has built mAdapter and mFresh; the second request's
        // handler and getDeviceList use both, so the view must exist by the time the first
        // response is handled.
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
        mRecy.setEmptyView(empty_view);
        mRecy.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecy.setLayoutManager(layoutManager);
        // Pull-to-refresh reruns the whole two-request load.
        mFresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        // initAdapter sets the adapter on mRecy, so it runs after the RecyclerView is configured.
        initAdapter();
        return view;
    }

    private void initAdapter() {
        // The adapter is handed mNoShare_DeviceList; later code only clears, refills and removes
        // from that list and never reassigns the field.
        mAdapter = new QuickAdapter<ShareDevice>(mNoShare_DeviceList) {
            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_share;
            }

            @Override
            public void convert(VH holder, final ShareDevice data, int position) {
                holder.setDeviceImageView(getActivity(), R.id.item_avatar, data.getEquipmentPicture());
                holder.setText(R.id.item_device, data.getEquipmentname());
                // Slave id 00-00, or slave id FF-FE together with product type 00-00-00-01, gets
                // the common_host label; every other device gets second_host. The slave id must
                // not be null here.
                if (data.getSlaveid().equals("00-00")||(data.getSlaveid().equals("FF-FE")&&data.getPrdtype().equals("00-00-00-01"))) {
                    holder.setText(R.id.item_type, getString(R.string.common_host));
                } else {
                    holder.setText(R.id.item_type, getString(R.string.second_host));
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(data);
                    }
                });
            }
        };
        mRecy.setAdapter(mAdapter);

    }

    private void showDialog(final ShareDevice data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The device name and the friend name are formatted into share_device_tofriend; Cancel
        // only dismisses, OK sends the share.
        builder.setTitle(getString(R.string.tip))
                .setMessage(getString(R.string.share_device_tofriend, data.getEquipmentname(), mFriendName))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shareDevice(data);
            }
        }).create().show();
    }

    private void shareDevice(final ShareDevice device) {
        // userid falls back to an empty string when none is stored.
        String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");
        // The friends parameter is a JSON array holding one object with this fragment's friendId,
        // so each call shares with exactly one friend.
        JSONArray array = new JSONArray();
        JSONObject obj = new JSONObject();
        try {
            obj.put("friendId", mFriendid);
            array.put(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String equipmentId = device.getEquipmentid();
        String mac = device.getMac();
        String slaveId = device.getSlaveid();
        // Posts the owner id and the device's equipment id, mac and slave id along with the
        // friends array.
        Rest rest = new Rest("user/equipment/share");
        rest.addParam("userId", userid);
        rest.addParam("equipmentId", equipmentId);
        rest.addParam("mac", mac);
        rest.addParam("slaveId", slaveId);
        rest.addParam("friends", array);
        rest.post(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
                Toast.makeText(getActivity(), "添加成功", Toast.LENGTH_SHORT).show();
                // Updates the local list instead of reloading. The value 1 goes to the host;
                // SharedFragment passes 0 from its cancel path.
                mNoShare_DeviceList.remove(device);
                mAdapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onFragmentClickListener(1);
                }
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {
                // On failure or error only a toast appears; the device stays listed and can be
                // tried again.
                Toast.makeText(getActivity(), "添加失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError() {
                Toast.makeText(getActivity(), "添加错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Single entry point for loading, used by onCreate, refresh and update().
     */
    private void initData() {
        getAllDeviceList();
    }

    private void getAllDeviceList() {

        String username = GlobalApplication.getInstance().PREF_MANAGER.getString("username", "");
        String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");
        Rest rest = new Rest("equipment/list/new");
        rest.addParam("userId", userid);
        rest.get(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
                // mDataList is cleared first; if parsing throws below it stays empty and the
                // second request still runs.
                mDataList.clear();
                try {
                    List<ShareDevice> deviceList = JsonUtil.jsonArrayStringToList(rawJsonObj.getJSONArray("data").toString(), ShareDevice.class);

                    for (ShareDevice device : deviceList) {
                        // The product type loses its dashes, e.g. 00-00-02-01 becomes 00000201,
                        // and is converted from hex for the PowerType comparison; getPrdtype()
                        // must not be null.
                        int type = (int) HexHelper.HexConverDec(device.getPrdtype().replace("-", ""));
                        // Only devices with permission 1 are kept. Among those, the ones with
                        // slave id 00-00 and product type 00-00-02-01 or 00-00-02-03, and the ones
                        // of PowerType, are dropped.
                        if(device.getPermissions().equals("1")&&((device.getSlaveid().equals("00-00")&&(device.getPrdtype().equals("00-00-02-01")||device.getPrdtype().equals("00-00-02-03")))||type==AbstractSmartDevice.DeviceType.PowerType.getType())){
                            //不显示这些设备
                        }else if (device.getPermissions().equals("1")) {
                            mDataList.add(device);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The friend query is chained only after the own list is built, because the
                // matching in getDeviceList reads mDataList.
                if (mDataList != null) {
                    //进行下一步查询
                    getDeviceList();
                }

            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {
                // Failures stop the refresh animation and show a toast only while the fragment is
                // still attached.
                if (mFresh != null) {
                    mFresh.setRefreshing(false);
                }
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "获取设备失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError() {
                if (mFresh != null) {
                    mFresh.setRefreshing(false);
                }
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "获取设备错误", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Fetches the devices already shared with the friend, from user/{userid}/{friendId}/equipment,
     * and splits mDataList into shared and not shared.
     */
    protected void getDeviceList() {
        String username = GlobalApplication.getInstance().PREF_MANAGER.getString("username", "");
        String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");
        Rest rest = new Rest("user/" + userid + "/" + mFriendid + "/equipment");
        rest.get(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
                mShared_DeviceList.clear();
                try {
                    List<ShareDevice> deviceList = JsonUtil.jsonArrayStringToList(rawJsonObj.getJSONArray("data").toString(), ShareDevice.class);
                    // An empty or missing friend list means nothing is shared, so every filtered
                    // device goes straight into the not-shared list.
                    if (deviceList == null || deviceList.size() == 0) {
                        mNoShare_DeviceList.clear();
                        mNoShare_DeviceList.addAll(mDataList);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // The nested loop keeps the objects from mDataList, not the ones from the
                        // response, so the later remove calls find the same objects. Friend
                        // devices not in mDataList are ignored. Example: own A, B, C and friend B
                        // gives shared [B] and not shared [A, C].
                        for (ShareDevice device : deviceList) {
                            for (ShareDevice d : mDataList) {
                                if (d.getEquipmentid() != null && device.getEquipmentId() != null && d.getEquipmentid().equals(device.getEquipmentId())) {
                                    mShared_DeviceList.add(d);
                                }
                            }
                        }
                        if (mShared_DeviceList != null) {
                            getNoShareDevice();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Failures here are silent and keep the previous not-shared list.
            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {

            }

            @Override
            public void onError() {

            }
        });
        // Runs right after the request is issued rather than in its callbacks.
        mFresh.setRefreshing(false);
    }

    private void getNoShareDevice() {
        // If the friend list repeats an id, the device appears twice in mShared_DeviceList; the
        // second remove finds nothing and changes nothing.
        for (ShareDevice device : mShared_DeviceList) {
            mDataList.remove(device);
        }
        // The list is cleared and refilled rather than reassigned, so the same list object given
        // to the adapter stays in use.
        mNoShare_DeviceList.clear();
        mNoShare_DeviceList.addAll(mDataList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Public hook that reloads both lists from the server.
     */
    public void update() {
        initData();
    }
}
