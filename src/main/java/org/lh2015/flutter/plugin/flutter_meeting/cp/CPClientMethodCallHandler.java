/*
 * Answers Dart's requests for client-wide operations and queries on one method channel, with no
 * event channel. Each case calls the client singleton and replies at once. Arrays of department
 * admins or visitors become lists of their getPBuffer() values, a single object becomes its
 * getPBuffer() value, and a null from the client falls through to a null reply. "start" and "stop"
 * control the client itself, and "start" uses the plugin's generated GUID when Dart sends none.
 */
package org.lh2015.flutter.plugin.flutter_meeting.cp;

import com.google.gson.Gson;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;

import org.lh2015.flutter.plugin.flutter_meeting.FlutterMeetingPlugin;
import org.lh2015.flutter.plugin.flutter_meeting.utils.Helpers;
import org.lh2015.meeting.cp.api.CPClient;
import org.lh2015.meeting.cp.defines.AccountInfo;
import org.lh2015.meeting.cp.defines.DepartmentAdmin;
import org.lh2015.meeting.cp.defines.Node;
import org.lh2015.meeting.cp.defines.NodeId;
import org.lh2015.meeting.cp.defines.OrganizationNodeVisitor;

// 高级用户功能管理
public class CPClientMethodCallHandler implements MethodChannel.MethodCallHandler {
    private final MethodChannel mMethodChannel;

    public CPClientMethodCallHandler(FlutterPlugin.FlutterPluginBinding binding) {
        // 方法通道
        mMethodChannel = new MethodChannel(binding.getBinaryMessenger(), "org.lh2015.flutter.plugin.meeting.cp/Client.Method");
        mMethodChannel.setMethodCallHandler(this);
    }

    public void dispose() {
        mMethodChannel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Object ret = null;

        // Braced cases give each branch its own scope, so names such as owner and departmentAdmins
        // can be reused. Cases that reply inside the switch return, so the shared success call
        // below does not reply a second time.
        switch (call.method) {
            case "getDepartmentAdminList": {
                long owner = Helpers.toLong(call.argument("organizationId"));
                long department = Helpers.toLong(call.argument("departmentId"));

                DepartmentAdmin[] departmentAdmins = CPClient.getInstance().getDepartmentAdminList(owner, department);
                // A null array skips the reply here and breaks out, so Dart receives null; an
                // empty array gives an empty list.
                if (departmentAdmins != null) {
                    ArrayList<Object> list = new ArrayList<>();
                    for (DepartmentAdmin admin : departmentAdmins) {
                        list.add(admin.getPBuffer());
                    }
                    result.success(list);
                    return;
                }
                break;
            }
            case "getAccountDepAdminList": {
                long owner = Helpers.toLong(call.argument("organizationId"));
                long account = Helpers.toLong(call.argument("accountId"));

                DepartmentAdmin[] departmentAdmins = CPClient.getInstance().getAccountDepAdminList(owner, account);
                if (departmentAdmins != null) {
                    ArrayList<Object> list = new ArrayList<>();
                    for (DepartmentAdmin admin : departmentAdmins) {
                        list.add(admin.getPBuffer());
                    }
                    result.success(list);
                    return;
                }
                break;
            }
            case "getDepartmentAdminByOwner": {
                long owner = Helpers.toLong(call.argument("organizationId"));
                // The node id comes as a JSON string and is decoded into a NodeId for the tree
                // lookup.
                String nodeJson = (String) call.argument("node");
                NodeId nodeId = new Gson().fromJson(nodeJson, NodeId.class);

                // Three lookups run in order: the organization's root node, then the child
                // matching the NodeId, then that node's owner-side admin. If any of them returns
                // null, the call answers null at once.
                Node node = CPClient.getInstance().getNode(owner);
                if (node == null) {
                    result.success(ret);
                    return;
                }
                node = node.getChildNodeByNodeId(nodeId);
                if (node == null) {
                    result.success(ret);
                    return;
                }
                DepartmentAdmin admin = node.getDepartmentAdminByOwner();
                if (admin == null) {
                    result.success(ret);
                    return;
                }
                result.success(admin.getPBuffer());
                return;
            }
            case "getOrganizationNodeVisitorList": {
                // Here the whole argument is the organization id, not a map entry.
                long owner = Helpers.toLong(call.arguments());
                OrganizationNodeVisitor[] visitors = CPClient.getInstance().getOrganizationNodeVisitorList(owner);
                if (visitors != null) {
                    ArrayList<Object> list = new ArrayList<>();
                    for (OrganizationNodeVisitor visitor : visitors) {
                        list.add(visitor.getPBuffer());
                    }
                    result.success(list);
                    return;
                }
                break;
            }
            case "getOwnerAccountInfo": {
                AccountInfo accountInfo = CPClient.getInstance().getOwnerAccountInfo();
                if (accountInfo != null) {
                    result.success(accountInfo.getPBuffer());
                    return;
                }
                break;
            }
            case "setPlatformCenterServerAddress":
                // The address is the bare string argument, and the call answers null once it is
                // set.
                String url = (String) call.arguments;
                CPClient.getInstance().setPlatformCenterServerAddress(url);
                break;
            case "start":
                // The product type must be present as an integer for the unboxing cast to succeed.
                int productType = (int) call.argument("platform");
                String guid = (String) call.argument("guid");

                // A null or empty guid is replaced with the GUID the plugin generates. Either way
                // the reply is start's return value, and the case returns directly.
                if (guid == null || guid.isEmpty()) {
                    result.success(CPClient.getInstance().start(FlutterMeetingPlugin.instance().getGenerateGUID(), productType));
                } else {
                    result.success(CPClient.getInstance().start(guid, productType));
                }
                return;
            case "stop":
                CPClient.getInstance().stop();
                break;
            default:
                result.notImplemented();
                return;
        }

        result.success(ret);
    }
}
