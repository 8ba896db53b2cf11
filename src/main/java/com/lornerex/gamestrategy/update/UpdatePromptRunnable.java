/*
 * Posted on the checker's handler by VersionCheckTask; it shows the update dialog with the task's
 * checker, context and prompt flag.
 */
package com.lornerex.gamestrategy.update;

//发现新版本
class UpdatePromptRunnable implements Runnable
{

final VersionCheckTask task;

final VersionInfo info;

UpdatePromptRunnable(VersionCheckTask task, VersionInfo info)
{
    this.task = task;

    this.info = info;

}

@Override
public void run()
{
    task.updater.showUpdateDialog(task.context, info, task.showDialog);

}
}
