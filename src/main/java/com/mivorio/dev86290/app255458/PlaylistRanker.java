package com.mivorio.dev86290.app255458;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PlaylistRanker implements PlaylistRankerApi {
  final AppListSource source;
  private final Map<String, ResolveWeight> scoresByPackage;

  private PlaylistRanker(AppListSource source) {
    this.source = source;
    this.scoresByPackage = new HashMap<>();
  }

  /**
   * The byte argument is ignored.
   */
  PlaylistRanker(AppListSource source, byte b) {
    this(source);
  }
  
  /**
   * Resets each activity's weight, adds decayed record weights per package, then sorts in
   * ResolveWeight's own order.
   */
  public final void rank(List<ResolveWeight> activities, List<UsageRecord> records) {
    Map<String, ResolveWeight> scoresByPackage = this.scoresByPackage;
    scoresByPackage.clear();
    int activityCount = activities.size();
    for (int i = 0; i < activityCount; i++) {
      ResolveWeight score = activities.get(i);
      score.weight = 0.0f;
      // With duplicate package names, only the last activity is kept.
      scoresByPackage.put(score.resolveInfo.activityInfo.packageName, score);
    }
    float weight = 1.0F;
    // Later records count more; each earlier one weighs 0.95 of the next
    for (int i = records.size() - 1; i >= 0; i--) {
      UsageRecord record = records.get(i);
      ResolveWeight score = scoresByPackage.get(record.activity.getPackageName());
      if (score != null) {
        score.weight = (score.weight + record.weight * weight);
        // Decay applies only on a matched record, so unmatched records leave the factor unchanged.
        // With three matches, newest first: 1.0, 0.95, 0.9025.
        weight *= 0.95F;
      }
    }
    Collections.sort(activities);
  }

}
