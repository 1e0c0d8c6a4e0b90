/*
 * Scores how worthwhile crafting a tool of a given category and tier is, based on the tools
 * already held. A missing category earns MISSING_TOOL_BONUS; otherwise replacement scales the
 * score by the best remaining durability in that category. TIER_BONUS is added when the tier is
 * strictly the most common one held. UPGRADE_BONUS is added when the tier is one progression step
 * above the best owned one.
 */
package dev.telverio.craftahead.logic;

import java.util.List;
import java.util.Locale;

/** Small queue-priority contribution from the tools already owned. */
public final class EquipmentContext {
private EquipmentContext() {}
public record Tool(String category,String tier,double durability) {}
public static final double MISSING_TOOL_BONUS=90.0,TIER_BONUS=25.0,UPGRADE_BONUS=12.0,MAX_QUANTITY_BONUS=8.0;

public static double bonus(String category,String tier,List<Tool> equipment){
    if(category.isEmpty()||tier.isEmpty())return 0;
    // This is -1 when no tool of the category is held, which selects the missing-tool bonus.
    double best=equipment.stream().filter(i->i.category().equals(category)).mapToDouble(Tool::durability).max().orElse(-1);
    double score=best<0?MISSING_TOOL_BONUS:replacement(best);
    long same=equipment.stream().filter(i->i.tier().equalsIgnoreCase(tier)).count();
    // Tiers are compared case-insensitively, so a tie with any other tier gives no tier bonus.
    long otherBest=equipment.stream().filter(i->!i.tier().equalsIgnoreCase(tier)).map(i->i.tier().toUpperCase(Locale.ROOT)).distinct().mapToLong(t->equipment.stream().filter(i->i.tier().equalsIgnoreCase(t)).count()).max().orElse(0);
    if(same>0&&same>otherBest)score+=TIER_BONUS;
    int owned=equipment.stream().filter(i->i.category().equals(category)).mapToInt(i->progression(i.tier())).max().orElse(0);
    // If the category has no tool of a known tier, the best tier across all tools is used instead.
    if(owned==0)owned=equipment.stream().mapToInt(i->progression(i.tier())).max().orElse(0);
    if(owned>0&&progression(tier)==owned+1)score+=UPGRADE_BONUS;
    return score;
}

public static double replacement(double remaining){
    // The thresholds are strict: 0.5 gives 8, 0.05 gives 65, and more than 0.60 left lowers the
    // score by 15.
    if(remaining>.60)return -15; if(remaining>.30)return 8; if(remaining>.10)return 35; if(remaining>.03)return 65; return 85;
}

/**
 * Log base 2 capped at 8: 1 craft gives 0, 4 gives 2, and 256 or more gives 8.
 */
public static double quantity(int crafts){return Math.min(MAX_QUANTITY_BONUS,Math.max(0,Math.log(Math.max(1,crafts))/Math.log(2)));}

/**
 * Unknown tiers map to 0, which never counts as an owned level.
 */
private static int progression(String tier){return switch(tier.toUpperCase(Locale.ROOT)){case "WOOD","WOODEN"->1;case "STONE"->2;case "IRON"->3;case "DIAMOND"->4;case "NETHERITE"->5;default->0;};}
}
