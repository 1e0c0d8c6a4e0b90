/*
 * Simulates adding stacks to slots on a copy, leaving the caller's list untouched. canFit places
 * each output in turn, topping up compatible stacks first and then filling empty slots, so later
 * outputs see the room earlier ones used. capacity sums how many units of one key the slots could
 * take.
 */
package dev.telverio.craftahead.logic;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

/** Pure capacity simulation for incoming stacks. */
public final class InventoryRoom {
private InventoryRoom() {}
public record Stack<T>(T key,long count,int maximum) {}

public static <T> boolean canFit(List<Stack<T>> current,List<Stack<T>> outputs,BiPredicate<T,T> compatible) {
    List<Stack<T>> slots=new ArrayList<>(current);
    for(Stack<T> output:outputs){
        // Outputs with a null key or a non-positive count need no room.
        if(output.key()==null||output.count()<=0)continue;
        long left=output.count();
        for(int i=0;i<slots.size()&&left>0;i++){
            var slot=slots.get(i);
            if(slot.key()!=null&&compatible.test(slot.key(),output.key())){
                // An overfull slot adds nothing rather than a negative amount.
                long added=Math.min(left,Math.max(0,slot.maximum()-slot.count()));
                slots.set(i,new Stack<>(slot.key(),slot.count()+added,slot.maximum()));
                left-=added;
            }
        }
        for(int i=0;i<slots.size()&&left>0;i++){
            if(slots.get(i).key()==null){
                // An output with no positive maximum can't start a new slot, so it fails as soon
                // as it needs one.
                if(output.maximum()<=0)return false;
                // 130 items with maximum 64 take three empty slots: 64, 64 and 2.
                long added=Math.min(left,output.maximum());
                slots.set(i,new Stack<>(output.key(),added,output.maximum()));
                left-=added;
            }
        }
        if(left>0)return false;
    }
    return true;
}

public static <T> long capacity(List<Stack<T>> slots,T key,int maximum,BiPredicate<T,T> compatible){
    // An empty slot counts the given maximum, a compatible slot its remaining room, and any other
    // slot nothing.
    return slots.stream().mapToLong(slot->slot.key()==null?maximum:compatible.test(slot.key(),key)?Math.max(0,slot.maximum()-slot.count()):0).sum();
}
}
