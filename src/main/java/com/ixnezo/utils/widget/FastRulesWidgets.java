/*
 * A home-screen widget provider that shows rules six to a page, each as a lettered button that
 * sends its rule id to WidgetService, together with refresh buttons and page arrows. Rule data
 * arrives as a serialized FastRuleListBean in a WIDGETUPDATE broadcast and is kept in a static
 * field that every redraw reads. The other handled broadcasts only start WidgetService with a
 * command, and enabling or disabling the widget records the state in Config and starts or stops
 * the service.
 */
package com.ixnezo.utils.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.ixnezo.utils.Config;
import com.galmevo.airplug.R;

public class FastRulesWidgets extends AppWidgetProvider {

    /**
     * The intent for this action carries a FastRuleListBean under the extra "name"; receiving it
     * replaces the cached rules and redraws every instance.
     */
    public static final String WIDGETUPDATE="android.fastrules.widgets.UPDATE";
    /**
     * onReceive turns this action into a WidgetService start with command 0, the same command the
     * refresh buttons send.
     */
    public static final String WIDGETNEEDUPDATE="android.fastrules.widgets.need.UPDATE";



    /**
     * Static because Android creates a new receiver object for each broadcast, so an instance
     * field would not survive until the next redraw; it is null until the first WIDGETUPDATE
     * arrives.
     */
    private static FastRuleListBean mRules;
    /**
     * Labels are indexed by absolute rule position: slot s on page p shows letter (p-1)*6+s, so
     * labels exist only for positions 0 to 25.
     */
    private String[] SerialNum={"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};

    /**
     * The command values that the right and left page arrows send to WidgetService.
     */
    public static final int  PAGE_ADD=900;
    public static final int  PAGE_DEC=901;


    /**
     * Draws the cached rules into remoteViews: the state of the six slots, which page bar is
     * shown, which arrows are enabled, and every click intent.
     */
    private void initViewByData(RemoteViews remoteViews,Context context)
    {
        // Fewer than six entries, or no data at all, falls through to the branch that disables all
        // slots. The array must also hold at least curPage*6 entries.
        if(mRules!=null&&mRules.mFastRules!=null&&mRules.mFastRules.length >=6)
        {

            // Clamps curPage into 1..totalPage: 0 becomes 1, and 5 with totalPage 3 becomes 3.
            if(mRules.curPage<1)
            {
                mRules.curPage=1;
            }else if(mRules.curPage>mRules.totalPage)
            {
                mRules.curPage=mRules.totalPage;
            }

            {
                // The first array index of the current page: page 2 gives 6, so the slots read
                // entries 6 to 11 and show letters G to L.
                int index=(mRules.curPage-1)*6;
                // A null or invalid entry shows only the disabled view with its letter; a valid
                // one shows its name and letter and gets a click target.
                if(mRules.mFastRules[0+index]!=null&&mRules.mFastRules[0+index].isVaild)
                {
                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_1_disable, View.GONE);
                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_1, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.widget_shortcat_name_a,mRules.mFastRules[0+index].rule_name);
                    remoteViews.setTextViewText(R.id.widget_shortcat_enable_1_text, SerialNum[0+index]);

                    Intent intent=new Intent(context, WidgetService.class);
                    intent.putExtra("command",mRules.mFastRules[0+index].rule_id);
                    // Android ignores extras when matching PendingIntents, so slots 1 to 6 need
                    // distinct request codes to stay separate; FLAG_UPDATE_CURRENT then puts this
                    // page's rule id into the existing intent.
                    PendingIntent pendingIntent=PendingIntent.getService(context,1,intent,PendingIntent.FLAG_UPDATE_CURRENT);
                    remoteViews.setOnClickPendingIntent(R.id.widget_shortcat_click_1,pendingIntent);
                }else
                {
                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_1, View.GONE);
                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_1_disable, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.widget_shortcat_disable_1_text, SerialNum[0+index]);
                }
                // Slots two to six repeat the slot-one pattern, each with its own view ids and
                // request codes 2 to 6.
                if(mRules.mFastRules[1+index]!=null&&mRules.mFastRules[1+index].isVaild)
                {
                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_2_disable, View.GONE);
                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_2, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.widget_shortcat_name_b,mRules.mFastRules[1+index].rule_name);
                    remoteViews.setTextViewText(R.id.widget_shortcat_enable_2_text, SerialNum[1+index]);
                    Intent intent=new  Intent(context, WidgetService.class);
                    intent.putExtra("command",mRules.mFastRules[1+index].rule_id);
                    PendingIntent pendingIntent=PendingIntent.getService(context,2,intent,PendingIntent.FLAG_UPDATE_CURRENT);
                    remoteViews.setOnClickPendingIntent(R.id.widget_shortcat_click_2,pendingIntent);
                }else
                {
                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_2, View.GONE);
                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_2_disable, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.widget_shortcat_disable_2_text,SerialNum[1+index]);

                }
                if(mRules.mFastRules[2+index]!=null&&mRules.mFastRules[2+index].isVaild)
                {
                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_3_disable, View.GONE);
                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_3, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.widget_shortcat_name_c,mRules.mFastRules[2+index].rule_name);
                    remoteViews.setTextViewText(R.id.widget_shortcat_enable_3_text,SerialNum[2+index]);
                    Intent intent=new  Intent(context, WidgetService.class);
                    intent.putExtra("command",mRules.mFastRules[2+index].rule_id);
                    PendingIntent pendingIntent=PendingIntent.getService(context,3,intent,PendingIntent.FLAG_UPDATE_CURRENT);
                    remoteViews.setOnClickPendingIntent(R.id.widget_shortcat_click_3,pendingIntent);
                }else
                {
                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_3, View.GONE);
                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_3_disable, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.widget_shortcat_disable_3_text,SerialNum[2+index]);
                }
                if(mRules.mFastRules[3+index]!=null&&mRules.mFastRules[3+index].isVaild)
                {
                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_4_disable, View.GONE);
                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_4, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.widget_shortcat_name_d,mRules.mFastRules[3+index].rule_name);
                    remoteViews.setTextViewText(R.id.widget_shortcat_enable_4_text,SerialNum[3+index]);
                    Intent intent=new  Intent(context, WidgetService.class);
                    intent.putExtra("command",mRules.mFastRules[3+index].rule_id);
                    PendingIntent pendingIntent=PendingIntent.getService(context,4,intent,PendingIntent.FLAG_UPDATE_CURRENT);
                    remoteViews.setOnClickPendingIntent(R.id.widget_shortcat_click_4,pendingIntent);

                }else
                {
                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_4, View.GONE);
                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_4_disable, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.widget_shortcat_disable_4_text,SerialNum[3+index]);
                }
                if(mRules.mFastRules[4+index]!=null&&mRules.mFastRules[4+index].isVaild)
                {
                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_5_disable, View.GONE);
                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_5, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.widget_shortcat_name_e,mRules.mFastRules[4+index].rule_name);
                    remoteViews.setTextViewText(R.id.widget_shortcat_enable_5_text,SerialNum[4+index]);

                    Intent intent=new  Intent(context, WidgetService.class);
                    intent.putExtra("command",mRules.mFastRules[4+index].rule_id);
                    PendingIntent pendingIntent=PendingIntent.getService(context,5,intent,PendingIntent.FLAG_UPDATE_CURRENT);
                    remoteViews.setOnClickPendingIntent(R.id.widget_shortcat_click_5,pendingIntent);
                }else
                {
                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_5, View.GONE);
                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_5_disable, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.widget_shortcat_disable_5_text,SerialNum[4+index]);
                }
                // The last slot reads index+5, the highest array index the current page uses.
                if(mRules.mFastRules[5+index]!=null&&mRules.mFastRules[5+index].isVaild)
                {
                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_6_disable, View.GONE);
                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_6, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.widget_shortcat_name_f,mRules.mFastRules[5+index].rule_name);
                    remoteViews.setTextViewText(R.id.widget_shortcat_enable_6_text,SerialNum[5+index]);
                    Intent intent=new  Intent(context, WidgetService.class);
                    intent.putExtra("command",mRules.mFastRules[5+index].rule_id);
                    PendingIntent pendingIntent=PendingIntent.getService(context,6,intent,PendingIntent.FLAG_UPDATE_CURRENT);
                    remoteViews.setOnClickPendingIntent(R.id.widget_shortcat_click_6,pendingIntent);

                }else
                {
                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_6, View.GONE);
                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_6_disable, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.widget_shortcat_disable_6_text,SerialNum[5+index]);
                }

            }

            // A totalPage of 0 or 1 shows the single-page bar and its own refresh button; more
            // pages show the bar with arrows.
            if(mRules.totalPage<=1)
            {
                remoteViews.setViewVisibility(R.id.widget_shortcat_sigle_page, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.widget_shortcat_pages,View.GONE);
            }
            else  if(mRules.totalPage>1)
            {
                remoteViews.setViewVisibility(R.id.widget_shortcat_sigle_page, View.GONE);
                remoteViews.setViewVisibility(R.id.widget_shortcat_pages,View.VISIBLE);
                // The last page is checked first: left enabled and right disabled. Page 1 is the
                // reverse, and a middle page, such as 2 of 3, enables both.
                if(mRules.curPage==mRules.totalPage)
                {

                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_left_enable,View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_left_disable,View.GONE);

                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_right_enable,View.GONE);
                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_right_disable,View.VISIBLE);

                }else  if(mRules.curPage==1)
                {

                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_left_enable,View.GONE);
                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_left_disable,View.VISIBLE);

                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_right_enable,View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_right_disable,View.GONE);

                }else
                {
                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_left_enable,View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_left_disable,View.GONE);

                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_right_enable,View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.widget_shortcat_click_right_disable,View.GONE);
                }

            }

        }else
        {
            // Only the slots are changed here; the labels and page bars keep the layout's
            // defaults, since both callers build a fresh RemoteViews.
            remoteViews.setViewVisibility(R.id.widget_shortcat_click_1, View.GONE);
            remoteViews.setViewVisibility(R.id.widget_shortcat_click_1_disable, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.widget_shortcat_click_2, View.GONE);
            remoteViews.setViewVisibility(R.id.widget_shortcat_click_2_disable, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.widget_shortcat_click_3, View.GONE);
            remoteViews.setViewVisibility(R.id.widget_shortcat_click_3_disable, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.widget_shortcat_click_4, View.GONE);
            remoteViews.setViewVisibility(R.id.widget_shortcat_click_4_disable, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.widget_shortcat_click_5, View.GONE);
            remoteViews.setViewVisibility(R.id.widget_shortcat_click_5_disable, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.widget_shortcat_click_6, View.GONE);
            remoteViews.setViewVisibility(R.id.widget_shortcat_click_6_disable, View.VISIBLE);
        }

        // The refresh and page intents are attached in every branch, whether or not there is data.
        Intent intentUpdate=new Intent(context, WidgetService.class);
        intentUpdate.putExtra("command",0);
        PendingIntent pendingIntentUpdate=PendingIntent.getService(context,7,intentUpdate,PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_shortcat_click_refresh,pendingIntentUpdate);

        Intent intentPageDec=new Intent(context, WidgetService.class);
        intentPageDec.putExtra("command",PAGE_DEC);
        PendingIntent pagePendDec=PendingIntent.getService(context,8,intentPageDec,PendingIntent.FLAG_UPDATE_CURRENT);
        // Request codes 8 and 9 keep the arrows apart from codes 1 to 7. Only the enabled arrow
        // views get a handler, so a disabled arrow does nothing when tapped.
        remoteViews.setOnClickPendingIntent(R.id.widget_shortcat_click_left_enable,pagePendDec);

        Intent intentPageAdd=new  Intent(context, WidgetService.class);
        intentPageAdd.putExtra("command",PAGE_ADD);
        PendingIntent pagePendAdd=PendingIntent.getService(context,9,intentPageAdd,PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_shortcat_click_right_enable,pagePendAdd);


        Intent intent2=new Intent(context, WidgetService.class);
        intent2.putExtra("command",0);
        // The same request code and an equal intent as the other refresh button, so both refresh
        // views share one PendingIntent.
        PendingIntent pendingIntent2=PendingIntent.getService(context,7,intent2,PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_shortcat_sigle_refresh,pendingIntent2);


    }

    /**
     * The onUpdate path: renders the same cached data for one widget id.
     */
    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews remoteViews=new RemoteViews(context.getPackageName(), R.layout.fast_rules);
        initViewByData(remoteViews,context);
        appWidgetManager.updateAppWidget(appWidgetId,remoteViews);
    }

    @Override
    public void onDisabled(Context context) {
        // The system calls onEnabled when the first instance is placed and onDisabled when the
        // last one is removed, so the service runs only while at least one widget exists.
        Config.getInstance().setWidgetEnalbe(false);
        Intent intent=new Intent(context, WidgetService.class);
        context.stopService(intent);

    }

    @Override
    public void onEnabled(Context context) {
        Config.getInstance().setWidgetEnalbe(true);
        Intent intent=new Intent(context, WidgetService.class);
        context.startService(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action=intent.getAction();
        // The custom actions are handled first; the super call at the end dispatches the standard
        // widget broadcasts to onUpdate, onEnabled and onDisabled.
        if(WIDGETUPDATE.equals(action))
        {
            // A missing extra leaves null, which redraws every slot as disabled; an extra of
            // another Serializable type makes this cast throw.
            mRules= (FastRuleListBean) intent.getSerializableExtra("name");
            final AppWidgetManager appWidgetManager=AppWidgetManager.getInstance(context);
            final int appidgetids []= appWidgetManager.getAppWidgetIds(new ComponentName(context, FastRulesWidgets.class));
            RemoteViews remoteViews=new RemoteViews(context.getPackageName(), R.layout.fast_rules);
            initViewByData(remoteViews,context);
            // One RemoteViews is pushed to every instance of this provider, so all of them show
            // the same page.
            appWidgetManager.updateAppWidget(appidgetids,remoteViews);

        }else if(WIDGETNEEDUPDATE.equals(action)|| "broadcast_intent_action_update_dev_list".equals(action))
        {
            //执行更新
            Intent intent1=new Intent(context, WidgetService.class);
            intent1.setPackage(context.getPackageName());
            // Command 0 asks the service to reload, as the refresh buttons do.
            intent1.putExtra("command",0);
            context.startService(intent1);
        }else if("gwcd.com.ACTION_EXEC_NOTI_SCENE".equals(action))
        {
            // Each missing extra defaults to 0. The exec_noti_scene flag lets the service tell
            // this request apart from a plain button command that carries the same rule id.
            int ruleId = intent.getIntExtra("scene_bind_rule_id", 0);
            int homeId = intent.getIntExtra("scene_home_id", 0);
            int userId = intent.getIntExtra("scene_user_id", 0);
            Intent intent1=new Intent(context, WidgetService.class);
            intent1.setPackage(context.getPackageName());
            intent1.putExtra("exec_noti_scene", true);
            intent1.putExtra("command",ruleId);
            intent1.putExtra("scene_home_id", homeId);
            intent1.putExtra("scene_user_id", userId);
            context.startService(intent1);
        }

        // For the custom actions above, the super call does nothing further.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Builds a separate RemoteViews for each id, although every one shows the same data.
        for(int i:appWidgetIds)
        {
            updateAppWidget(context,appWidgetManager,i);
        }
    }


}
