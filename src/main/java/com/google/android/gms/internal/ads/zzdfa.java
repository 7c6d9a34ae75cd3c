/*
 * On an "_ac" event callback, reports a click on the weakly held zzdff, then, if setting zzjf is
 * true, calls zzr and, for a non-empty "sccg", zzs.
 */
package com.google.android.gms.internal.ads;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

final class zzdfa implements zzbhp {
  /**
   * Weak, so this listener never keeps the zzdff alive; once it is cleared, zza does nothing.
   */
  private final WeakReference zza;

  zzdfa(zzdff ad, zzdez unused) {
    zza = new WeakReference<>(ad);
  }

  @Override
  public final void zza(Object o, Map map) {
    zzdff ad = (zzdff) zza.get();
    // Only the "_ac" event counts as a click.
    if (ad != null && "_ac".equals((String) map.get("eventName"))) {
      zzdff.zzb(ad).onAdClicked();
      zzbaj setting = zzbar.zzjf;
      if ((Boolean) com.google.android.gms.ads.internal.client.zzba.zzc().zzb(setting)) {
        zzdff.zzd(ad).zzr();
        if (!TextUtils.isEmpty((CharSequence) map.get("sccg"))) {
          zzdff.zzd(ad).zzs();
        }
      }
    }
  }
}
