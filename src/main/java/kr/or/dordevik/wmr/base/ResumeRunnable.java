/*
 * Posted from BaseActivity.onResume to call the onResumeDelayed hook.
 */
package kr.or.dordevik.wmr.base;

class ResumeRunnable implements Runnable 
{
    final BaseActivity base;

    ResumeRunnable(BaseActivity base) 
    {
        this.base = base;
    }

    @Override
    public void run() 
    {
        base.onResumeDelayed();
    }
}
