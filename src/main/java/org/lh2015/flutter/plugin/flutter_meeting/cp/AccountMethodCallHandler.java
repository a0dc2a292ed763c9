/*
 * Bridges the meeting client's account manager to Dart over two channels. Calls on the method
 * channel are decoded, passed to the account manager, and answered at once with whatever the
 * manager returns. Outcomes that arrive later come back through the listener callbacks; each is
 * packed as a map whose "event" key names it and is sent on the event channel. Login and
 * organization names travel as JSON strings, decoded with Gson on the way in and encoded on the
 * way out. Events go out only while Dart is subscribed, since onListen sets the sink and onCancel
 * clears it.
 */
package org.lh2015.flutter.plugin.flutter_meeting.cp;

import com.google.gson.Gson;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;

import org.lh2015.flutter.plugin.flutter_meeting.utils.Helpers;
import org.lh2015.meeting.cp.api.AccountManager;
import org.lh2015.meeting.cp.api.CPClient;
import org.lh2015.meeting.cp.defines.FriendOrgName;
import org.lh2015.meeting.cp.defines.LoginName;
import org.lh2015.meeting.cp.defines.Node;

// 用户帐号管理
public class AccountMethodCallHandler implements MethodChannel.MethodCallHandler, AccountManager.Listener {
    private final MethodChannel mMethodChannel;
    /**
     * Set while a Dart stream listener exists and null otherwise. Every callback checks it first,
     * so events raised with no listener are dropped, not queued.
     */
    private EventChannel.EventSink mEvents;

    public AccountMethodCallHandler(FlutterPlugin.FlutterPluginBinding binding) {
        // 方法通道
        mMethodChannel = new MethodChannel(binding.getBinaryMessenger(), "org.lh2015.flutter.plugin.meeting.cp/Account.Method");
        mMethodChannel.setMethodCallHandler(this);

        // 事件通道
        EventChannel eventChannel = new EventChannel(binding.getBinaryMessenger(), "org.lh2015.flutter.plugin.meeting.cp/Account.Event");
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onCancel(Object arguments) {
                mEvents = null;
            }

            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                mEvents = events;
            }
        });

        // Registering as the account manager's listener routes login, connection and
        // friend-organization callbacks into this handler; dispose undoes it.
        CPClient.getInstance().getAccountManager().setListener(this);
    }

    public void dispose() {
        CPClient.getInstance().getAccountManager().setListener(null);
        mMethodChannel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Object ret = null;

        // Unknown method names answer notImplemented and return before the shared success call.
        // Every other case falls through to result.success(ret), so "logout" answers null.
        switch (call.method) {
            case "login":
                // Both names arrive as JSON strings describing LoginName and are decoded below;
                // the password is passed through unchanged.
                String ownerOrgNameJson = call.argument("ownerName");
                String accountOrgNameJson = call.argument("accountName");
                String password = call.argument("password");

                Gson converter = new Gson();
                LoginName ownerOrgName = converter.fromJson(ownerOrgNameJson, LoginName.class);
                LoginName accountOrgName = converter.fromJson(accountOrgNameJson, LoginName.class);

                ret = CPClient.getInstance().getAccountManager().login(ownerOrgName, accountOrgName, password);
                break;
            case "logout":
                CPClient.getInstance().getAccountManager().logout();
                break;
            case "removeFriendOrganization":
                // Unlike login, this method takes its organization id as the bare call argument
                // rather than a named entry, converted through Helpers.toLong.
                long orgId = Helpers.toLong(call.arguments);
                ret = CPClient.getInstance().getAccountManager().removeFriendOrganization(orgId);
                break;
            case "getFriendOrganizationInfo":
                // The whole argument is one JSON string for the friend's LoginName.
                String friendOrgNameJson = (String) call.arguments;
                LoginName friendOrgName = new Gson().fromJson(friendOrgNameJson, LoginName.class);
                ret = CPClient.getInstance().getAccountManager().getFriendOrganizationInfo(friendOrgName);
                break;
            case "getFriendOrganizationList":
                // Both paging values must be present as integers, because the cast unboxes them
                // before the manager is called.
                int indexOfPage = (int) call.argument("indexOfPage");
                int countOfPage = (int) call.argument("countOfPage");
                ret = CPClient.getInstance().getAccountManager().getFriendOrganizationList(indexOfPage, countOfPage);
                break;
            default:
                result.notImplemented();
                return;
        }

        result.success(ret);
    }

    @Override
    public void onConnect(long ownerId, LoginName ownerName) {
        if (mEvents == null) return;

        HashMap<String, Object> param = new HashMap<>();
        param.put("event", "onConnect");
        // The id goes under "organizationId" and the name as a JSON string under "orgName", the
        // same keys the disconnect event uses.
        param.put("organizationId", ownerId);
        param.put("orgName", new Gson().toJson(ownerName));
        mEvents.success(param);
    }

    @Override
    public void onDisconnect(long ownerId, LoginName ownerName, int reason) {
        if (mEvents == null) return;

        HashMap<String, Object> param = new HashMap<>();
        param.put("event", "onDisconnect");
        param.put("organizationId", ownerId);
        param.put("orgName", new Gson().toJson(ownerName));
        // The disconnect reason is reported under the "error" key.
        param.put("error", reason);
        mEvents.success(param);
    }

    @Override
    public void onLogin(int result) {
        if (mEvents == null) return;

        HashMap<String, Object> param = new HashMap<>();
        param.put("event", "onLogin");
        param.put("result", result);
        mEvents.success(param);
    }

    @Override
    public void onGetOwnerOrganizationInfo(int result) {
        if (mEvents == null) return;

        HashMap<String, Object> param = new HashMap<>();
        param.put("event", "onGetOwnerOrganizationInfo");
        param.put("result", result);
        // The organization id and account id are added only when result is 0, and the node tree
        // too when the client holds it.
        if (result == 0) {
            // The ids are read from the client itself, because the callback carries only the
            // result code.
            long organizationId = CPClient.getInstance().getOwnerOrganizationID();
            long accountId = CPClient.getInstance().getOwnerAccountID();
            Node node = CPClient.getInstance().getNode(organizationId);
            param.put("organizationId", organizationId);
            param.put("accountId", accountId);
            if (node != null) param.put("node", makeNodeMap(node));
        }
        mEvents.success(param);
    }

    @Override
    public void onAddFriendOrganization(FriendOrgName orgName) {
        if (mEvents == null) return;

        HashMap<String, Object> param = new HashMap<>();
        param.put("event", "onAddFriendOrganization");
        param.put("orgName", new Gson().toJson(orgName));
        mEvents.success(param);
    }

    @Override
    public void onLostFriendOrganization(LoginName friendOrgName) {
        if (mEvents == null) return;

        HashMap<String, Object> param = new HashMap<>();
        param.put("event", "onLostFriendOrganization");
        param.put("orgName", new Gson().toJson(friendOrgName));
        mEvents.success(param);
    }

    @Override
    public void onGetFriendOrganizationInfo(int result, long friendOrgID, LoginName friendOrgName) {
        if (mEvents == null) return;

        HashMap<String, Object> param = new HashMap<>();
        param.put("event", "onGetFriendOrganizationInfo");
        param.put("result", result);
        param.put("organizationId", friendOrgID);
        param.put("orgName", new Gson().toJson(friendOrgName));
        // The friend's id and name are sent for every result. The node tree is looked up by that
        // id and attached only when the result is 0 and the client holds the tree.
        if (result == 0) {
            Node node = CPClient.getInstance().getNode(friendOrgID);
            if (node != null) param.put("node", makeNodeMap(node));
        }
        mEvents.success(param);
    }

    @Override
    public void onGetFriendOrganizationList(int result, int indexOfPage, int countOfPage, int totalCount, FriendOrgName[] orgNames) {
        if (mEvents == null) return;

        ArrayList<String> orgs = new ArrayList<>();
        // Each FriendOrgName becomes its own JSON string, so Dart receives a list of strings; an
        // empty array gives an empty list.
        for (FriendOrgName orgName : orgNames) {
            orgs.add(new Gson().toJson(orgName));
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("event", "onGetFriendOrganizationList");
        param.put("result", result);
        param.put("indexOfPage", indexOfPage);
        param.put("countOfPage", countOfPage);
        param.put("totalCount", totalCount);
        param.put("orgNames", orgs);
        mEvents.success(param);
    }

    /**
     * Converts a node and, recursively, its whole subtree into nested maps that the channel codec
     * can carry. The id is the NodeId encoded as JSON, and the type is the enum's ordinal, so
     * reordering that enum changes the numbers Dart sees. For example, a root with two leaf
     * children yields a map whose "childes" list holds two maps, and neither of those maps has a
     * "childes" key.
     */
    private static HashMap<String, Object> makeNodeMap(Node node) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("id", new Gson().toJson(node.getNodeId()));
        param.put("name", node.getName());
        param.put("type", node.getType().ordinal());

        // 子节点列表
        if (node.childCount() > 0) {
            ArrayList<HashMap<String, Object>> childes = new ArrayList<>();
            param.put("childes", childes);
            for (int i = 0; i < node.childCount(); i++) {
                childes.add(makeNodeMap(node.childAt(i)));
            }
        }
        return param;
    }
}
