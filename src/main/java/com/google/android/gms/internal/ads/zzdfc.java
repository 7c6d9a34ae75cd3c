/*
 * Reports a click on a weakly held zzdff for every callback, with no event-name check, then calls
 * zzr, and zzs as well, when the zzjf setting is true.
 */
package com.google.android.gms.internal.ads;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

final class zzdfc implements zzbhp {
  private final WeakReference zza;

  zzdfc(zzdff ad, zzdfb unused) {
    zza = new WeakReference<>(ad);
  }

  @Override
  public final void zza(Object o, Map map) {
    zzdff ad = (zzdff) zza.get();

    if (ad != null) {
      zzdff.zzb(ad).onAdClicked();

      zzbaj setting = zzbar.zzjf;

      if ((Boolean) com.google.android.gms.ads.internal.client.zzba.zzc().zzb(setting)) {

        zzdff.zzd(ad).zzr();

        // An absent or empty "sccg" entry skips zzs but keeps zzr.
        if (!TextUtils.isEmpty((CharSequence) map.get("sccg"))) {

          zzdff.zzd(ad).zzs();

        }
      }
    }
  }
}
