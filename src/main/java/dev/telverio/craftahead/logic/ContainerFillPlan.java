/*
 * Works out, for a 46-slot menu and nine target ingredients, the clicks that leave one matching
 * item in each grid slot 1–9 that has a target. Each step records the expected slots and cursor
 * stack after that click. The clicks are simulated on a copy in two passes. First, each grid stack
 * that isn't a single target item is quick-moved into slots 10–45. Then each empty target slot is
 * filled by picking up a matching storage stack, dropping one item per matching slot, and putting
 * the rest back. If anything can't be placed, the result is an empty Optional.
 */
package dev.telverio.craftahead.logic;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiPredicate;

/** Validated inventory transactions for filling a recipe grid. */
public final class ContainerFillPlan {
private ContainerFillPlan() {}

public record Step<T>(int slot,int button,boolean quickMove,List<InventoryRoom.Stack<T>> after,InventoryRoom.Stack<T> carried) {}
public record Plan<T>(List<InventoryRoom.Stack<T>> initial,List<Step<T>> steps) {}

public static <T> Optional<Plan<T>> create(List<InventoryRoom.Stack<T>> menu,List<T> targets,BiPredicate<T,T> same) {
    // Rejects malformed stacks: a negative count, a count over maximum, a maximum below 1, or a
    // key without a count (or the reverse).
    if (menu.size()!=46||targets.size()!=9||menu.stream().anyMatch(s->s.count()<0||s.count()>s.maximum()||s.maximum()<1||(s.key()==null)!=(s.count()==0))) return Optional.empty();
    List<InventoryRoom.Stack<T>> current=new ArrayList<>(menu); List<Step<T>> steps=new ArrayList<>();
    InventoryRoom.Stack<T> empty=new InventoryRoom.Stack<>(null,0,64);
    int firstStorage=10,limit=46;
    // Remove all non-target/duplicate grid ingredients first, without ever combining different item types.
    for(int slot=1;slot<=9;slot++){
        InventoryRoom.Stack<T> source=current.get(slot); T target=targets.get(slot-1);
        // Only a grid slot holding exactly one target item stays; two of the target, or any item
        // where the target is null, is moved out.
        if(source.key()==null||(target!=null&&source.count()==1&&same.test(source.key(),target)))continue;
        long left=source.count();
        // Existing matching storage stacks are topped up first, in slot order from 10 to 45,
        // before empty slots are used.
        for(int i=firstStorage;i<limit&&left>0;i++){var dest=current.get(i); if(dest.key()!=null&&same.test(source.key(),dest.key())){long n=Math.min(left,Math.max(0,dest.maximum()-dest.count()));current.set(i,new InventoryRoom.Stack<>(dest.key(),dest.count()+n,dest.maximum()));left-=n;}}
        // Each empty slot takes at most source.maximum(); 100 items with maximum 64 fill one slot
        // with 64 and the next with 36.
        for(int i=firstStorage;i<limit&&left>0;i++){var dest=current.get(i); if(dest.key()==null){long n=Math.min(left,source.maximum());current.set(i,new InventoryRoom.Stack<>(source.key(),n,source.maximum()));left-=n;}}
        if(left>0)return Optional.empty(); current.set(slot,empty); steps.add(new Step<>(slot,0,true,List.copyOf(current),empty));
    }
    // Fill slots left-to-right with exact identity.
    for(int slot=1;slot<=9;slot++){
        T needed=targets.get(slot-1); if(needed==null||current.get(slot).key()!=null)continue;
        // The first matching storage slot is taken whole; if no slot holds the item, the whole
        // plan fails.
        int source=-1;for(int i=firstStorage;i<limit;i++)if(current.get(i).key()!=null&&same.test(needed,current.get(i).key())){source=i;break;} if(source<0)return Optional.empty();
        InventoryRoom.Stack<T> carried=current.get(source); current.set(source,empty); steps.add(new Step<>(source,0,false,List.copyOf(current),carried));
        // One pickup serves every later empty slot that wants this item; carrying 3 with slots 2,
        // 5 and 7 needing it puts one in each and empties the cursor.
        for(int s=slot;s<=9&&carried.count()>0;s++) if(targets.get(s-1)!=null&&current.get(s).key()==null&&same.test(targets.get(s-1),carried.key())){
            // Button 1 places a single item while more are held, and button 0 drops the last one,
            // emptying the cursor.
            if(carried.maximum()<1)return Optional.empty(); int button=carried.count()==1?0:1;
            current.set(s,new InventoryRoom.Stack<>(carried.key(),1,carried.maximum()));
            carried=carried.count()==1?empty:new InventoryRoom.Stack<>(carried.key(),carried.count()-1,carried.maximum());
            steps.add(new Step<>(s,button,false,List.copyOf(current),carried));
        }
        // Leftovers go back to the slot they were picked from, which the pickup emptied.
        if(carried.key()!=null){current.set(source,carried);steps.add(new Step<>(source,0,false,List.copyOf(current),empty));}
    }
    return Optional.of(new Plan<>(List.copyOf(menu),List.copyOf(steps)));
}
}
