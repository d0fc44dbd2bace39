package androidx.fragment.app;

import android.view.View;

class FragmentManagerImpl$2$1
  implements Runnable
{
  final FragmentManagerImpl$2 this$1;

  FragmentManagerImpl$2$1(FragmentManagerImpl$2 outer)
  {
    this$1 = outer;
  }
  
  @Override
  public void run()
  {
    // The whole run is skipped when l() returns null. Otherwise a(null) always runs before the
    // five-argument call.
    if (this$1.val$c.l() != null)
    {
      this$1.val$c.a((View) null);
      this$1.this$0.a(this$1.val$c, this$1.val$c.E(), 0, 0, false);
    }
  }
}
