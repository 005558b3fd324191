/*
 * Click handler for the floating icon's close control: it stops FloatingIconService, after
 * Kotlin's null check on the captured service, which throws if that reference is null.
 */
package app.floating.bridge;

import android.view.View;

import com.ralrivia.web.floating.service.FloatingIconService;
import kotlin.jvm.internal.Intrinsics;

public final class IconCloseListener implements View.OnClickListener {
    public final FloatingIconService service;

    @Override
    public final void onClick(View view) {
        Intrinsics.checkNotNullParameter(service, "this$0");
        service.stopSelf();
    }

    public IconCloseListener(FloatingIconService service) {
        this.service = service;
    }
}
