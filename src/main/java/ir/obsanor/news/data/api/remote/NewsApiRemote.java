/*
 * Talks to the server about news: fetching the list, liking an item, marking an item viewed, and
 * checking for new items. Each method fills a params map with an event name (news_get, news_like,
 * news_view or news_check); the two per-item calls also add a jsonStr holding the id. The first
 * three send the map through ServerLoopj with postToDefaultUrl, while checkNews uses
 * ServerCommunication.execute on its own URL. Replies are parsed into a ServerModel. On success,
 * the list and count calls hand its dataObject to NewsParserJson. Every failure reaches the
 * listener's onFail, either as the generic txtErrorTryAgin text or as a message mapped from the
 * HTTP code.
 */
package ir.obsanor.news.data.api.remote;

import android.content.Context;

import info.bramevik.framework.helper.NHelperString;
import info.bramevik.framework.helper.NHelperValidator;
import info.bramevik.framework.helper.NLog;
import info.bramevik.framework.lib.NBlib;

import ir.obsanor.R;
import ir.obsanor.core.Constants;
import ir.obsanor.data.api.ServerCommunication;
import ir.obsanor.data.api.ServerLoopj;
import ir.obsanor.data.api.remote.Exeption.ErrorHandlerRemote;
import ir.obsanor.data.api.remote.Remote;
import ir.obsanor.data.model.ServerModel;
import ir.obsanor.news.data.parsers.NewsParserJson;
import ir.obsanor.news.ui.listeners.ListenerNewsCheck;
import ir.obsanor.news.ui.listeners.ListenerNewsGetList;
import ir.obsanor.ui.listeners.TaskCompletedChangeListener;

import java.util.HashMap;

import org.json.JSONObject;

public class NewsApiRemote extends Remote {

    /**
     * Kept from the constructor and handed to NewsParserJson; the rest of the class uses
     * getContext().
     */
    Context context;

    public NewsApiRemote(Context context) {
        super(context);
        this.context =context;
    }
    /**
     * Requests the news list with event news_get and no other params. On success the listener
     * receives whatever NewsParserJson.parseNews builds from dataObject.
     */
    public void fetchNewsList(final ListenerNewsGetList listener)
    {
        try {

            HashMap<String, Object> object = new HashMap<String, Object>();
            object.put("event", "news_get");

            // setParams returns the ServerLoopj, so the params, the callback and the post all act
            // on one instance, in that order.
            ServerLoopj serverCom = new ServerLoopj(getContext()).setParams(object);
            serverCom.setCallback(new ServerLoopj.Callback() {
                @Override
                public void onFail(int responseCode) {
                    NLog.print("ServerLoopj onFail responseCode: " + responseCode);
                    // Failure codes go to Constants.handleHttpError first, and then to the
                    // listener as a message from ErrorHandlerRemote.
                    Constants.getInstance().handleHttpError(getContext(),responseCode);
                    listener.onFail(ErrorHandlerRemote.getStatusMessage(getContext(), responseCode));
                }

                @Override
                public void onSuccess(String result) {
                    try {

                        // A null or empty body is treated as a failure, the same as a missing
                        // model or an unsuccessful one.
                        if(!NHelperString.isNullOrEmpty(result)){
                            JSONObject jObject = new JSONObject(result);
                            ServerModel serverModel=new ServerModel().parse(jObject);
                            // NHelperValidator.isNull guards against parse yielding no model.
                            if (!NHelperValidator.isNull(serverModel)){
                                if(serverModel.success){
                                    NewsParserJson newsParserJson = new NewsParserJson(context);

                                    // The parser gets context, which is the same context that was
                                    // passed to the constructor.
                                    listener.onNewsListReceived(newsParserJson.parseNews(serverModel.dataObject));
                                }
                                else{
                                    // Unlike RemotePush, this branch does not forward the server's
                                    // message; the listener gets the generic retry string.
                                    listener.onFail(getString3(R.string.txtErrorTryAgin));
                                }
                            }
                            else{
                                listener.onFail(getString3(R.string.txtErrorTryAgin));
                            }

                        }else{
                            listener.onFail(getString3(R.string.txtErrorTryAgin));
                        }

                    } catch (Exception e) {
                        // Malformed JSON, or an exception from the parser, lands here and becomes
                        // the generic retry message.
                        e.printStackTrace();
                        listener.onFail(getString3(R.string.txtErrorTryAgin));
                    }
                }
            });
            serverCom.postToDefaultUrl();

        } catch (Exception e) {
            // Catches failures while building the request or posting it.
            e.printStackTrace();
            listener.onFail(getString3(R.string.txtErrorTryAgin));
        }
    }

    /**
     * Sends event news_like for one id. The listener only learns success or failure and receives
     * no data.
     */
    public void likeNews(final TaskCompletedChangeListener listener, int id){
        try {

            HashMap<String, Object> object = new HashMap<String, Object>();
            object.put("event", "news_like");

            JSONObject jsonObject=new JSONObject();
            // The id travels as a string, so 15 becomes {"id":"15"} inside jsonStr.
            jsonObject.put("id",String.valueOf(id));
            object.put("jsonStr", jsonObject.toString());

            ServerLoopj serverCom = new ServerLoopj(getContext()).setParams(object);
            serverCom.setCallback(new ServerLoopj.Callback() {
                @Override
                public void onFail(int responseCode) {
                    NLog.print("ServerLoopj onFail responseCode: " + responseCode);
                    Constants.getInstance().handleHttpError(getContext(),responseCode);
                    listener.onFail(ErrorHandlerRemote.getStatusMessage(getContext(), responseCode));
                }

                @Override
                public void onSuccess(String result) {
                    try {

                        if(!NHelperString.isNullOrEmpty(result)){
                            JSONObject jObject = new JSONObject(result);
                            ServerModel serverModel=new ServerModel().parse(jObject);
                            if (!NHelperValidator.isNull(serverModel)){
                                if(serverModel.success){
                                    listener.onTaskCompleted();
                                }
                                else{
                                    listener.onFail(getString3(R.string.txtErrorTryAgin));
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
            });
            serverCom.postToDefaultUrl();

        } catch (Exception e) {
            e.printStackTrace();
            listener.onFail(getString3(R.string.txtErrorTryAgin));
        }
    }

    /**
     * Same request shape as likeNews but with event news_view; the reply handling is identical.
     */
    public void markNewsViewed(final TaskCompletedChangeListener listener, int id){
        try {

            HashMap<String, Object> object = new HashMap<String, Object>();
            object.put("event", "news_view");

            JSONObject jsonObject=new JSONObject();
            jsonObject.put("id",String.valueOf(id));
            object.put("jsonStr", jsonObject.toString());

            ServerLoopj serverCom = new ServerLoopj(getContext()).setParams(object);
            serverCom.setCallback(new ServerLoopj.Callback() {
                @Override
                public void onFail(int responseCode) {
                    NLog.print("ServerLoopj onFail responseCode: " + responseCode);
                    Constants.getInstance().handleHttpError(getContext(),responseCode);
                    listener.onFail(ErrorHandlerRemote.getStatusMessage(getContext(), responseCode));
                }

                @Override
                public void onSuccess(String result) {
                    try {

                        if(!NHelperString.isNullOrEmpty(result)){
                            JSONObject jObject = new JSONObject(result);
                            ServerModel serverModel=new ServerModel().parse(jObject);
                            if (!NHelperValidator.isNull(serverModel)){
                                if(serverModel.success){
                                    listener.onTaskCompleted();
                                }
                                else{
                                    listener.onFail(getString3(R.string.txtErrorTryAgin));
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
            });
            serverCom.postToDefaultUrl();

        } catch (Exception e) {
            e.printStackTrace();
            listener.onFail(getString3(R.string.txtErrorTryAgin));
        }
    }

    /**
     * Asks the server for the count of new news items, using ServerCommunication rather than
     * ServerLoopj.
     */
    public void checkNews(final ListenerNewsCheck listener){
        try {

            HashMap<String, Object> object = new HashMap<String, Object>();
            object.put("event", "news_check");

            ServerCommunication serverCom = new ServerCommunication(getContext(),new ServerCommunication.Callback() {
                @Override
                public void onFail(int responseCode) {
                    NLog.print("ServerLoopj onFail responseCode: " + responseCode);
                    // Unlike the ServerLoopj methods, this failure path does not call
                    // Constants.handleHttpError before notifying the listener.
                    listener.onFail(ErrorHandlerRemote.getStatusMessage(getContext(), responseCode));
                }

                @Override
                public void onSuccess(String result) {
                    try {

                        if(!NHelperString.isNullOrEmpty(result)){
                            JSONObject jObject = new JSONObject(result);
                            ServerModel serverModel=new ServerModel().parse(jObject);
                            if (!NHelperValidator.isNull(serverModel)){
                                if(serverModel.success){
                                    NewsParserJson newsParserJson = new NewsParserJson(context);

                                    // countNewNews turns dataObject into the number handed to
                                    // onNewsCount.
                                    listener.onNewsCount(newsParserJson.countNewNews(serverModel.dataObject));
                                }
                                else{
                                    listener.onFail(getString3(R.string.txtErrorTryAgin));
                                }
                            }
                            else{
                                listener.onFail(getString3(R.string.txtErrorTryAgin));
                            }

                        }else{
                            listener.onFail(getString3(R.string.txtErrorTryAgin));
                        }

                    } catch (Exception e) {
                        // In this method, exceptions go to ErrorHandlerRemote.logException instead
                        // of printStackTrace, and the listener still gets the generic retry
                        // message.
                        ErrorHandlerRemote.logException(e);
                        listener.onFail(getString3(R.string.txtErrorTryAgin));
                    }
                }
            },object,true);
            // The URL joins the NBlib.de results of two fixed strings, and the params map carries
            // only the event.
            serverCom.execute(NBlib.de("KhB0Mhm6lY9rMguUM2rrLGvZIHbWlwvYl3mXmdEV") +NBlib.de("KG5uJHqVNwvvNY8="));

        } catch (Exception e) {
            ErrorHandlerRemote.logException(e);
            listener.onFail(getString3(R.string.txtErrorTryAgin));
        }
    }

}
