/*
 * Binds app download tasks to list rows and turns each row's control button into the action that
 * fits the task's numeric state. getView fills a cached ViewHolder, sends states that show
 * progress through downloadJobUnCompleted, and attaches a fresh AppDownloadControlListener that
 * carries the row's entity. On click, the listener does one of three things: it changes the task
 * state through the AppDld singleton, it installs or launches the app, or it opens a confirmation
 * dialog. The shared deleteState flag switches both the row labels and the click behaviour to
 * deleting tasks. When the constructor's third argument is 9, delete mode shows an uninstall label
 * instead.
 */
package com.obrilor.video.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrilor.video.activity.AppManagerActivity;
import com.obrilor.video.appdld.AppDld;
import com.obrilor.video.appdld.AppDownloadUtil;
import com.obrilor.video.appdld.AppTaskEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.utils.FSImageLoader;
import com.zhadui.jl.R;

import java.util.ArrayList;

public class AppDownloadAdapter extends ArrayListAdapter<AppTaskEntity>
{
    
    public static final String TAG = "AppDownloadAdapter";

    /* 当前activity类型 */
    private int mFragmentType;
    
    /**
     * When true, every row's control becomes a delete or uninstall action, and a click opens a
     * confirmation dialog instead of driving the download. The flag is read both while binding and
     * at click time, so labels change only on the next rebind while clicks follow the new value at
     * once.
     */
    private boolean deleteState=false;
    /**
     * 适配器
     * 
     * @param list
     * @param context
     * @param appInstallState
     */
    public AppDownloadAdapter(ArrayList<AppTaskEntity> list, AppManagerActivity context,
            int appInstallState)
    {
        super(list, context);
        // Kept only for choosing the delete-mode label in getView.
        this.mFragmentType = appInstallState;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        
        ViewHolder holder;
        // Recycled rows reuse the holder stored as the view tag, so the findViewById lookups run
        // once per inflated row.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mContext.getLayoutInflater().inflate(R.layout.app_item_row, null);

            holder.appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.downloadName = (TextView) convertView.findViewById(R.id.downloadName);
            holder.downloadLength = (TextView) convertView.findViewById(R.id.downloadLength);
            holder.progressText = (TextView) convertView.findViewById(R.id.rowProgress);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.ProgressBar);
            holder.controlLayout = (LinearLayout) convertView.findViewById(R.id.app_control);
            holder.imageControl = (ImageView) convertView.findViewById(R.id.image_control);
            holder.textControl = (TextView) convertView.findViewById(R.id.text_control);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Positions past the end of the list bind nothing and return the row with its previous
        // content.
        if (position<mList.size())
        {
            AppTaskEntity downloadEntity = mList.get(position);
            String iconUrl = downloadEntity.getAppInfo().getIconURL() ;
            FSImageLoader.displayIcon(iconUrl,holder.appIcon);
            holder.downloadName.setText(downloadEntity.getAppInfo().getName());
            // The task state picks the row layout. States 1 to 4 and 6 show a progress bar through
            // downloadJobUnCompleted and then overwrite its status text. State 5 shows the total
            // size with an install action, and 9 shows the version with an open action. Any other
            // state leaves the recycled row's widgets as they were.
            switch (downloadEntity.getAppInfo().getState())
            {
                case 1:
                    downloadJobUnCompleted(holder, downloadEntity,position);
                    // Set after downloadJobUnCompleted so the waiting label replaces the speed
                    // text that method wrote.
                    holder.progressText.setText("  等待中...");
                    holder.imageControl.setImageResource(R.drawable.app_pause);
                    holder.textControl.setText(R.string.app_download_stop);
                    break;

                // The only progress state that keeps the speed text written by
                // downloadJobUnCompleted.
                case 2:
                    downloadJobUnCompleted(holder, downloadEntity, position);
                    holder.imageControl.setImageResource(R.drawable.app_pause);
                    holder.textControl.setText(R.string.app_download_stop);
                    break;

                case 3:
                case 4:
                    downloadJobUnCompleted(holder, downloadEntity,position);
                    // Paused states replace the speed text with a paused label and offer a
                    // continue action.
                    holder.progressText.setText("  暂停中...");
                    holder.imageControl.setImageResource(R.drawable.app_download);
                    holder.textControl.setText(R.string.app_download_continue);
                    break;

                case 5:
                    // Hides the progress bar; a row later rebound to a progress state turns it
                    // back on in downloadJobUnCompleted.
                    holder.progressBar.setVisibility(View.GONE);
                    holder.downloadLength.setVisibility(View.VISIBLE);
                    holder.downloadLength.setText(AppDownloadUtil.formatSizeForDisplay(downloadEntity.getAppInfo().getSize()));
                    holder.imageControl.setImageResource(R.drawable.app_install);
                    holder.textControl.setText(R.string.app_download_install);
                    holder.progressText.setText("  已下载");
                    break;

                case 6:
                    downloadJobUnCompleted(holder, downloadEntity, position);
                    // A failed task keeps its progress bar but shows a failure label and a
                    // redownload action.
                    holder.progressText.setText("  下载失败...");
                    holder.imageControl.setImageResource(R.drawable.app_download);
                    holder.textControl.setText(R.string.app_download_redownload);
                    break;
                case 9:
                    holder.progressBar.setVisibility(View.GONE);
                    holder.imageControl.setImageResource(R.drawable.app_open);
                    holder.textControl.setText(R.string.app_download_open);
                    holder.progressText.setText("");
                    holder.downloadLength.setVisibility(View.VISIBLE);
                    String version = downloadEntity.getAppInfo().getVersion() ;
                    // A version equal to the literal "unknow" is shown as an unknown-version label
                    // rather than as is.
                    if (version.equals("unknow"))
                    {
                        holder.downloadLength.setText("版本号: 未知");
                    } else
                    {
                        holder.downloadLength.setText("版本号: "+version);
                    }
                    break;
                default:
                    break;
            }
            // Delete mode overrides only the icon and label chosen above; the progress and size
            // text stay as the state set them.
            if (deleteState) 
            {
                holder.imageControl.setImageResource(R.drawable.app_delete);
                if (mFragmentType==9)
                {
                    holder.textControl.setText(R.string.app_uninstall);
                }else
                {
                    holder.textControl.setText(R.string.app_delete);
                }
                
            }
            // A new listener per bind captures this row's entity, so a recycled row acts on the
            // task it currently shows.
            holder.controlLayout
                    .setOnClickListener(new AppDownloadControlListener(downloadEntity, mContext));
        }
        return convertView;
    }
    
    /** 未完成任务UI的更新 */
    private void downloadJobUnCompleted(ViewHolder holder, AppTaskEntity downloadEntity,
            int position)
    {
        // Percent done is downloaded bytes times 100 over the total size, computed in long. For
        // example, 2,500,000 of 10,000,000 gives 25. When the size is 0 or less, the bar stays at
        // 0.
        int progress = 0;
        if (downloadEntity.getAppInfo().getSize() > 0)
        {
            progress = Long.valueOf(
                    downloadEntity.mAppDownloadSize * 100L / downloadEntity.getAppInfo().getSize())
                    .intValue();
        }
        // The flux value is formatted as a size; the "/s" suffix added below makes it a speed.
        String downloadFluxString = AppDownloadUtil.formatSizeForDisplay(downloadEntity.mAppDownloadFlux);
        
        FSLogcat.i(
                TAG,
                downloadEntity.getAppInfo().getId() + "_"
                        + downloadEntity.getAppInfo().getVersion() + " info>> "
                        + downloadEntity.mAppDownloadSize + "/"
                        + downloadEntity.getAppInfo().getSize() + "|"
                        + downloadEntity.mAppDownloadFlux + "/" + downloadFluxString);
        
        // Visibility is reset here because a recycled row may come from state 5 or 9, which hide
        // the progress bar.
        holder.progressText.setVisibility(View.VISIBLE);
        holder.textControl.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.progressBar.setMax(100);
        holder.progressBar.setProgress(progress);
        
        // With a size of 0, only the speed is shown and the size line is hidden. Otherwise the
        // size line reads downloaded/total and the speed follows a separator.
        if (downloadEntity.getAppInfo().getSize() == 0)
        {
            holder.downloadLength.setVisibility(View.GONE);
            holder.progressText.setText(downloadFluxString + "/s");
        } else
        {
            holder.downloadLength.setVisibility(View.VISIBLE);
            holder.downloadLength.setText(AppDownloadUtil.formatSizeForDisplay(downloadEntity.mAppDownloadSize)
                    + "/" + AppDownloadUtil.formatSizeForDisplay(downloadEntity.getAppInfo().getSize()));
            holder.progressText.setText("  |  " + downloadFluxString + "/s");
        }
    }
    
    /** 下载操作按钮监听器 */
    private class AppDownloadControlListener implements android.view.View.OnClickListener
    {
        /**
         * Entity captured when the row was bound; its state is read at click time, not at bind
         * time.
         */
        private AppTaskEntity mDownloadEntity;
        
        private Activity mContext;
        
        private AppDownloadControlListener(AppTaskEntity downloadEntity, Activity context)
        {
            this.mDownloadEntity = downloadEntity;
            this.mContext = context;
        }
        
        @Override
        public void onClick(View v)
        {
            // Reads the adapter's current flag, so toggling delete mode changes existing listeners
            // without a rebind.
            if (deleteState) 
            {
                deleteTip();
            }else
            {
                // Clicks match the labels set in getView. States 1 and 2 move the task to state 3,
                // which getView shows with a continue label. States 3, 4 and 6 resume after a
                // network check, 5 installs and 9 launches the app. Every action is keyed by app
                // id and version.
                switch (mDownloadEntity.getAppInfo().getState())
                {
                    case 1:
                        AppDld.getInstance().setTaskState(mDownloadEntity.getAppInfo().getId(),
                                mDownloadEntity.getAppInfo().getVersion(),
                                3);
                        break;
                        
                    case 2:
                        AppDld.getInstance().setTaskState(mDownloadEntity.getAppInfo().getId(),
                                mDownloadEntity.getAppInfo().getVersion(),
                                3);
                        break;
                        
                    case 3:
                    case 4:
                    case 6:
                        popIfContinueDownloadDialog();
                        break;
                        
                    case 5:
                        AppDownloadUtil.installApp(mContext, mDownloadEntity.getAppInfo().getId(),
                                mDownloadEntity.getAppInfo().getVersion());
                        break;
                    
                    case 9:
                        AppDownloadUtil.startApp(mContext, mDownloadEntity.getAppInfo().getId(),
                                mDownloadEntity.getAppInfo().getVersion());
                        break;
                    default:
                        break;
                }
                
            }
        }
        
        private void popIfContinueDownloadDialog()
        {
            // On a mobile connection the resume waits for user confirmation; any other network
            // type sets the task back to state 1 at once.
            if (FSDevice.Network.getType(mContext) == FSDevice.Network.Type.MOBILE)
            {
                checkIfContinueDownloadDialog();
            } else
            {
                AppDld.getInstance().setTaskState(mDownloadEntity.getAppInfo().getId(),
                        mDownloadEntity.getAppInfo().getVersion(), 1);
            }
        }
        
        /** 判断无线网络下是否继续下载 */
        private void checkIfContinueDownloadDialog()
        {
            // The positive button resumes by setting state 1; the negative button only dismisses,
            // leaving the task in its current state.
            AlertDialog.Builder customBuilder = new AlertDialog.Builder(mContext);
            customBuilder
                    .setTitle(R.string.tip)
                    .setMessage(R.string.wireless_tip)
                    .setPositiveButton(R.string.continue_download,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    AppDld.getInstance().setTaskState(
                                            mDownloadEntity.getAppInfo().getId(),
                                            mDownloadEntity.getAppInfo().getVersion(),
                                            1);
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(R.string.pause_download,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            }).setOnKeyListener(new DialogInterface.OnKeyListener()
                    {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                        {
                            // Back dismisses on the first press only, when the repeat count is 0;
                            // returning false lets the dialog also handle the key itself.
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
                            {
                                dialog.dismiss();
                            }
                            return false;
                        }
                    });
            Dialog dialog = customBuilder.create();
            dialog.show();
        }

        /** 删除任务提示 */
        private void deleteTip()
        {
            // Any exception while building or showing the dialog is printed and swallowed, so the
            // click then has no effect.
            try
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.tip);
                String deleteTipContent = mContext.getString(R.string.app_delete_tip);
                builder.setMessage(deleteTipContent);
                builder.setPositiveButton(mContext.getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Deletion happens only on confirm, using the same id and version
                                // pair as the state changes.
                                AppDld.getInstance().deleteTask(
                                        mDownloadEntity.getAppInfo().getId(),
                                        mDownloadEntity.getAppInfo().getVersion());
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton(mContext.getString(R.string.cancel),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        });
                Dialog dialog = builder.create();
                dialog.show();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
    }
    
    /** 单个Item布局综合 */
    private class ViewHolder
    {
        /**
         * Widget references found once per inflated row and kept in the row's tag.
         */
        ImageView appIcon;
        
        TextView downloadName;
        
        TextView downloadLength;
        
        TextView progressText;
        
        ProgressBar progressBar;
        
        LinearLayout controlLayout;
        
        ImageView imageControl;
        
        TextView textControl;
    }

    /**
     * Lets the owning screen read the current mode, for example to toggle it.
     */
    public boolean isDeleteState()
    {
        return deleteState;
    }

    /**
     * Changes only the flag; rows already on screen keep their labels until they are rebound.
     */
    public void setDeleteState(boolean deleteState)
    {
        this.deleteState = deleteState;
    }
    
}
