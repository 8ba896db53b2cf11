package com.lornerex.gamestrategy.update;

//发现新版本
class UpdatePromptRunnable implements Runnable
{

final VersionCheckTask task;

final VersionInfo info;

UpdatePromptRunnable(VersionCheckTask checktask, VersionInfo versioninfo)
{
    task = checktask;

    info = versioninfo;

}

@Override
public void run()
{
    task.updater.showUpdateDialog(task.context, info, task.showDialog);

}
}
