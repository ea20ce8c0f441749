/*
 * Lists the server sites for one category, chosen by the "type" extra, and lets the user add, edit
 * and delete them. initListeners loads the list from ServerUtils and hands it to ServerAdapter,
 * which draws rows whose ServerData type is 0 without buttons and all other rows with edit and
 * delete buttons. Add and edit both open AddServerActivity with request code 1, and
 * onActivityResult reloads the whole list when a non-empty "data" extra comes back. Delete asks
 * for confirmation, then removes the entry from storage and from the adapter and posts a
 * ServerDataEvent on the default EventBus.
 */
package com.sellalia.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sellalia.R;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.utils.ServerData;
import com.sellalia.utils.ServerDataEvent;
import com.sellalia.utils.ServerUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SettingServerActivity extends BaseActivity {
    private TextView mTitleText;

    /**
     * Category from the intent's "type" extra; 1, 2 and 3 have titles below, and 0 is used when
     * the intent or the extra is absent.
     */
    private int mType = 0;
    private RecyclerView mRecyclerView;
    private ServerAdapter mAdapter;


    @Override
    protected void initViews() {
        Intent intent = getIntent();
        if (null != intent) {
            mType = intent.getIntExtra("type", 0);
        }
    }

    /**
     * Uses mTitleText and mRecyclerView, so initTitleBar must have run first.
     */
    @Override
    protected void initListeners() {
        // There is no default case, so for 0 or any other value the title keeps the layout's text.
        switch (mType){
            case 1:
                mTitleText.setText("行情服务器站点设置");
                break;
            case 2:
                mTitleText.setText("期权服务器站点设置");
                break;
            case 3:
                mTitleText.setText("股票服务器站点设置");
                break;
        }

        List<ServerData> data = ServerUtils.getServerData(mType);
        mAdapter = new ServerAdapter(data, new OnItemClickListener() {
            @Override
            public void onEdit(View view, int index) {
                Intent intent = new Intent(SettingServerActivity.this,AddServerActivity.class);
                intent.putExtra("type",mType);
                intent.putExtra("position",index);
                intent.putExtra("data",mAdapter.getServer(index).getAddrContent());
                startActivityForResult(intent,1);
            }

            @Override
            public void onDelete(View view, int index) {

                // The warning text depends on whether this entry is the one currently selected for
                // the category, and type 1 has its own wording; the OK action below is the same in
                // each case.
                boolean isSelected = ServerUtils.checkIsSelectedServer(mType,mAdapter.getServer(index).getAddrContent());
                String message = isSelected ? "当前服务器站点正在使用，操作将在下一次登录生效" : "删除后无法恢复，请谨慎操作！";
                if(mType ==1){
                    message = isSelected ? "当前行情服务器站点正在使用，请先切换服务器站点" : "删除后无法恢复，请谨慎操作！";
                }
                showConfirmDialog("确认删除？",message,false, new IClickCallBack() {
                    @Override
                    public void onClickCancel() {

                    }

                    @Override
                    public void onClickOk() {
                        // Reads the address at confirm time, using the index captured when the
                        // delete button was clicked, before that row is removed.
                        String data = mAdapter.getServer(index).getAddrContent();
                        // Storage is changed first, then the adapter row; the event then carries
                        // the category, the value 1 and the removed address.
                        ServerUtils.removeServerData(mType,data);
                        mAdapter.removeServer(index);
                        EventBus.getDefault().post(new ServerDataEvent(mType,1,data));

                    }
                });
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 covers both adding and editing; a missing or empty "data" extra leaves
        // the list as it is.
        if(requestCode == 1 && resultCode == RESULT_OK){
            if(null != data){
                if(TextUtils.isEmpty(data.getStringExtra("data"))){
                    return;
                }
                // Reloads the full list instead of patching one row, so one path serves both an
                // added entry and an edited one.
                List<ServerData> datas = ServerUtils.getServerData(mType);
                mAdapter.setServers(datas);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void initTitleBar() {
        mTitleText = findViewById(R.id.tv_title);

        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        // Unlike edit, only the category is passed, with no "position" or "data" extras.
        findViewById(R.id.addServer).setOnClickListener(v -> {
            Intent intent = new Intent(SettingServerActivity.this,AddServerActivity.class);
            intent.putExtra("type",mType);
            startActivityForResult(intent,1);
        });
        mRecyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_setting_server);
    }

    @Override
    public void handleMessage2(Message message) {
    }

    @Override
    protected void loadRequestData() {

    }

    /**
     * Keeps the list handed in by the activity and changes it in place: removeServer deletes one
     * element, and setServers replaces the contents of the same list object.
     */
    public static class ServerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ServerData> servers;

        private OnItemClickListener listener;

        public ServerAdapter(List<ServerData> servers, OnItemClickListener listener) {
            this.servers = servers;
            this.listener = listener;
        }

        @Override
        public int getItemViewType(int position) {
            // For example, a ServerData of type 0 gets view type 1 (item_setting_server, no
            // buttons), while type 1 or any other value gets view type 2 (item_setting_server2,
            // with edit and delete).
            return servers.get(position).getType() == 0 ? 1 : 2;
        }

        public ServerData getServer(int position) {
            return servers.get(position);
        }

        @Override
        public int getItemCount() {
            return servers.size(); // 集合中的数据个数
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_setting_server, parent, false);
                return new Type1ViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_setting_server2, parent, false);
                return new Type2ViewHolder(view);
            }
        }

        public void removeServer(int position){
            servers.remove(position);
            // notifyItemRemoved removes just that row and shifts the positions of the rows after
            // it, without rebinding the whole list.
            notifyItemRemoved(position);
        }

        /**
         * Sends no notification; the caller must call notifyDataSetChanged, as onActivityResult
         * does.
         */
        public void setServers(List<ServerData> servers){
            this.servers.clear();
            this.servers.addAll(servers);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ServerData data = servers.get(position);
            // Both holders show the name, the address and "端口:" followed by the port; only type 2
            // rows get click handlers.
            if (holder instanceof Type1ViewHolder){
                Type1ViewHolder holder1 = (Type1ViewHolder) holder;
                holder1.serverName.setText(data.getServerName());
                holder1.serverAddr.setText(data.getServerAddr());
                holder1.serverPort.setText(String.format("端口:%s",data.getServerPort()));
            } else if (holder instanceof  Type2ViewHolder){
                Type2ViewHolder holder1 = (Type2ViewHolder) holder;
                holder1.serverName.setText(data.getServerName());
                holder1.serverAddr.setText(data.getServerAddr());
                holder1.serverPort.setText(String.format("端口:%s",data.getServerPort()));
                // Click listeners are set again on every bind and report the holder's current
                // position, which follows rows that moved up after a removal.
                holder1.editButton.setOnClickListener(v -> {
                    if(listener !=null){
                        listener.onEdit(v,holder1.getAdapterPosition());
                    }
                });
                holder1.deleteButton.setOnClickListener(v -> {
                    if(listener !=null){
                        listener.onDelete(v,holder1.getAdapterPosition());
                    }
                });
            }
        }


    }

    /**
     * Callbacks for the two buttons on editable rows; index is the holder's adapter position at
     * click time.
     */
    public interface OnItemClickListener{
        void onEdit(View view , int index);
        void onDelete(View view,int index);
    }

    /**
     * Holder for view type 1: name, address and port only.
     */
    public static class Type1ViewHolder extends RecyclerView.ViewHolder {

        public TextView serverName;

        public TextView serverAddr;

        public TextView serverPort;

        public Type1ViewHolder(View view) {
            super(view);
            serverName = view.findViewById(R.id.tv_server_name);
            serverAddr = view.findViewById(R.id.tv_server_addr);
            serverPort = view.findViewById(R.id.tv_server_port);
        }


    }

    /**
     * Holder for view type 2, which adds the edit and delete texts used as buttons.
     */
    public static class Type2ViewHolder extends RecyclerView.ViewHolder {

        public TextView serverName;

        public TextView serverAddr;

        public TextView serverPort;

        public TextView editButton;

        public TextView deleteButton;


        public Type2ViewHolder(View view) {
            super(view);
            serverName = view.findViewById(R.id.tv_server_name);
            serverAddr = view.findViewById(R.id.tv_server_addr);
            serverPort = view.findViewById(R.id.tv_server_port);
            editButton = view.findViewById(R.id.tv_edit);
            deleteButton = view .findViewById(R.id.tv_delete);
        }
    }

}
