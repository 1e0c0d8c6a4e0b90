package dev.telverio.craftahead.logic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Distributes requests across equivalent stacks by bipartite matching. Each stack contributes at most as
 * many units as there are requests.
 */
public final class IngredientSupply {
private IngredientSupply() {}

public record Stack<T>(T value,int count) {}

/**
 * True only if every request gets its own distinct unit.
 */
public static <T> boolean canComplete(List<Predicate<T>> requests,List<Stack<T>> stacks){return allocate(requests,stacks).stream().allMatch(Objects::nonNull);}

/** Element {@code i} of the result is the stack value assigned to {@code requests.get(i)}, or null. */
public static <T> List<T> allocate(List<Predicate<T>> requests,List<Stack<T>> stacks){return allocate(requests,stacks,stacks.size());}

/**
 * Prefers the first {@code preferredStacks} entries, but extends to later stacks for requests that the
 * preferred ones cannot satisfy.
 */
public static <T> List<T> allocate(List<Predicate<T>> requests,List<Stack<T>> stacks,int preferredStacks){
    // preferredStacks must lie in 0..stacks.size().
    if(preferredStacks<0||preferredStacks>stacks.size())throw new IllegalArgumentException("Invalid preferred supply count");
    List<T> units=new ArrayList<>(); int preferredUnits=0;
    // Each stack becomes one entry per unit, capped at the request count since more could never be
    // used. preferredUnits marks where units from preferred stacks end.
    for(int stackIndex=0;stackIndex<stacks.size();stackIndex++){var stack=stacks.get(stackIndex);for(int n=0;n<Math.min(requests.size(),stack.count());n++)units.add(stack.value());if(stackIndex<preferredStacks)preferredUnits=units.size();}
    int[] assigned=new int[units.size()];Arrays.fill(assigned,-1);
    // Use preferred supply first; fall back to all units only for requests still unassigned.
    for(int request=0;request<requests.size();request++)assign(request,requests,units,assigned,new boolean[units.size()],preferredUnits);
    // The second pass may move an earlier request onto another unit, but never leaves it
    // unassigned.
    for(int request=0;request<requests.size();request++){int index=request;if(Arrays.stream(assigned).noneMatch(value->value==index))assign(request,requests,units,assigned,new boolean[units.size()],units.size());}
    List<T> result=new ArrayList<>(Collections.nCopies(requests.size(),null));
    // assigned maps unit index to request index, so the result is inverted here.
    for(int i=0;i<assigned.length;i++)if(assigned[i]>=0)result.set(assigned[i],units.get(i));
    return Collections.unmodifiableList(result);
}

private static <T> boolean assign(int request,List<Predicate<T>> requests,List<T> units,int[]owner,boolean[]seen,int limit){
    // Kuhn augmenting path. For requests [oak or birch, oak] and stacks [oak×1, birch×1], the
    // first request takes oak. The second then moves it to birch, giving [birch, oak].
    for(int unit=0;unit<limit;unit++){if(seen[unit]||!requests.get(request).test(units.get(unit)))continue;seen[unit]=true;if(owner[unit]<0||assign(owner[unit],requests,units,owner,seen,limit)){owner[unit]=request;return true;}}
    return false;
}
}
