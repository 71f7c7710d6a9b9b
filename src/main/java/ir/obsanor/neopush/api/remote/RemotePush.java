/*
 * Sends push notification events to the server and reports the outcome to a
 * TaskCompletedChangeListener. Each of the three public methods builds a params map with an event
 * name and a jsonStr that wraps the push id. It passes that map with an anonymous callback to a
 * new ServerCommunication, then starts the request with execute. The callback either maps a
 * failure code to a message through ErrorHandlerRemote, or parses the response body into a
 * ServerModel whose success flag chooses onTaskCompleted or onFail. Any exception, whether it
 * happens while building the request or while handling the reply, ends in onFail with the
 * txtErrorTryAgin string.
 */
package ir.obsanor.neopush.api.remote;

import android.content.Context;

import info.bramevik.framework.helper.NHelperString;
import info.bramevik.framework.helper.NLog;
import info.bramevik.framework.lib.NBlib;

import ir.obsanor.R;
import ir.obsanor.data.api.ServerCommunication;
import ir.obsanor.data.api.remote.Exeption.ErrorHandlerRemote;
import ir.obsanor.data.api.remote.Remote;
import ir.obsanor.data.model.ServerModel;
import ir.obsanor.ui.listeners.TaskCompletedChangeListener;

import java.util.HashMap;

import org.json.JSONObject;

public class RemotePush extends Remote {

    Context context;

    public RemotePush(Context context) {
        super(context);
        this.context=context;
    }

    /**
     * Reports a click on the push with the given id as event push_click. The listener is called on
     * every outcome, so it must not be null, and the outcome arrives only through the callback.
     */
    public void reportPushView(final TaskCompletedChangeListener listener, String id){
        try {

            HashMap<String, Object> object = new HashMap<String, Object>();
            object.put("event", "push_click");

            JSONObject jsonObject=new JSONObject();
            // With Android's JSONObject, put with a null value removes the key, so a null id makes
            // jsonStr {}; id "42" gives {"id":"42"}.
            jsonObject.put("id",id);
            object.put("jsonStr", jsonObject.toString());

            ServerCommunication serverCom = new ServerCommunication(getContext(),new ServerCommunication.Callback() {
                @Override
                public void onFail(int responseCode) {
                    NLog.print("ServerCommunication onFail responseCode: " + responseCode);
                    // The HTTP failure code is turned into user-facing text by ErrorHandlerRemote
                    // before it reaches the listener.
                    listener.onFail(ErrorHandlerRemote.getStatusMessage(getContext(), responseCode));
                }

                @Override
                public void onSuccess(String result) {
                    try {

                        // A null or empty body counts as a failure, handled the same way as a
                        // missing model.
                        if(!NHelperString.isNullOrEmpty(result)){
                            JSONObject jObject = new JSONObject(result);
                            ServerModel serverModel=new ServerModel().parse(jObject);

                            if(serverModel!=null){
                                if(serverModel.success){

                                    listener.onTaskCompleted();

                                }
                                else{

                                    // Server messages that start with SecurityError are replaced
                                    // with the generic retry text, and any other message is passed
                                    // on unchanged. For example, "SecurityError: bad token"
                                    // becomes txtErrorTryAgin, while "Invalid id" stays as it is.
                                    listener.onFail(serverModel.message.startsWith("SecurityError") ? (getString3(R.string.txtErrorTryAgin)) : serverModel.message);
                                }
                            }
                            else{
                                listener.onFail(getString3(R.string.txtErrorTryAgin));
                            }

                        }else{
                            listener.onFail(getString3(R.string.txtErrorTryAgin));
                        }

                    } catch (Exception e) {
                        // Reached on malformed JSON. It is also reached when an unsuccessful model
                        // has a null message, because startsWith then throws; both cases give the
                        // generic retry message.
                        e.printStackTrace();
                        listener.onFail(getString3(R.string.txtErrorTryAgin));
                    }
                }
            },object,false);

            // The URL is the NBlib.de result for a fixed string with push/view appended. execute
            // runs only after the callback and params have been handed to the constructor.
            serverCom.execute(NBlib.de("KhB0Mhm6lY9WNHnylw5vL2BvNs5zMs92mC8=") +"push/view");

        } catch (Exception e) {
            // Covers failures before the request starts, such as JSONObject.put or the
            // ServerCommunication constructor throwing.
            e.printStackTrace();
            listener.onFail(getString3(R.string.txtErrorTryAgin));
        }
    }


    /**
     * Same flow as reportPushView, but with event push_delivery.
     */
    public void reportPushDelivery(final TaskCompletedChangeListener listener, String id){
        try {

            HashMap<String, Object> object = new HashMap<String, Object>();
            object.put("event", "push_delivery");

            JSONObject jsonObject=new JSONObject();
            jsonObject.put("id",id);
            object.put("jsonStr", jsonObject.toString());

            ServerCommunication serverCom = new ServerCommunication(getContext(),new ServerCommunication.Callback() {
                @Override
                public void onFail(int responseCode) {
                    NLog.print("ServerCommunication onFail responseCode: " + responseCode);
                    listener.onFail(ErrorHandlerRemote.getStatusMessage(getContext(), responseCode));
                }

                @Override
                public void onSuccess(String result) {
                    try {

                        if(!NHelperString.isNullOrEmpty(result)){
                            JSONObject jObject = new JSONObject(result);
                            ServerModel serverModel=new ServerModel().parse(jObject);

                            if(serverModel!=null){
                                if(serverModel.success){
                                    listener.onTaskCompleted();
                                }
                                else{
                                    listener.onFail(serverModel.message.startsWith("SecurityError") ? (getString3(R.string.txtErrorTryAgin)) : serverModel.message);
                                }
                            }
                            else{
                                listener.onFail(getString3(R.string.txtErrorTryAgin));
                            }

                        }else{
                            listener.onFail(getString3(R.string.txtErrorTryAgin));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onFail(getString3(R.string.txtErrorTryAgin));
                    }
                }
            },object,false);

            // Posts to the same push/view path as the other two reports, so the event value in the
            // params is what identifies a delivery.
            serverCom.execute(NBlib.de("KhB0Mhm6lY9WNHnylw5vL2BvNs5zMs92mC8=") +"push/view");

        } catch (Exception e) {
            e.printStackTrace();
            listener.onFail(getString3(R.string.txtErrorTryAgin));
        }
    }

    /**
     * Same flow again with event push_dismiss; the reply handling matches the other two methods
     * line for line.
     */
    public void reportPushDismiss(final TaskCompletedChangeListener listener, String id){
        try {

            HashMap<String, Object> object = new HashMap<String, Object>();
            object.put("event", "push_dismiss");

            JSONObject jsonObject=new JSONObject();
            jsonObject.put("id",id);
            object.put("jsonStr", jsonObject.toString());

            ServerCommunication serverCom = new ServerCommunication(getContext(),new ServerCommunication.Callback() {
                @Override
                public void onFail(int responseCode) {
                    NLog.print("ServerCommunication onFail responseCode: " + responseCode);
                    listener.onFail(ErrorHandlerRemote.getStatusMessage(getContext(), responseCode));
                }

                @Override
                public void onSuccess(String result) {
                    try {

                        if(!NHelperString.isNullOrEmpty(result)){
                            JSONObject jObject = new JSONObject(result);
                            ServerModel serverModel=new ServerModel().parse(jObject);

                            if(serverModel!=null){
                                if(serverModel.success){
                                    listener.onTaskCompleted();
                                }
                                else{
                                    listener.onFail(serverModel.message.startsWith("SecurityError") ? (getString3(R.string.txtErrorTryAgin)) : serverModel.message);
                                }
                            }
                            else{
                                listener.onFail(getString3(R.string.txtErrorTryAgin));
                            }

                        }else{
                            listener.onFail(getString3(R.string.txtErrorTryAgin));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onFail(getString3(R.string.txtErrorTryAgin));
                    }
                }
            },object,false);

            // The same push/view path again; here the event push_dismiss identifies the report.
            serverCom.execute(NBlib.de("KhB0Mhm6lY9WNHnylw5vL2BvNs5zMs92mC8=") +"push/view");

        } catch (Exception e) {
            e.printStackTrace();
            listener.onFail(getString3(R.string.txtErrorTryAgin));
        }
    }
}
