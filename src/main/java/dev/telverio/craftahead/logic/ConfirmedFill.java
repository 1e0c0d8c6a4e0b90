/*
 * Replays a ContainerFillPlan one step at a time. The next step is released only after a snapshot
 * newer than the last send matches the layout the previous step predicts. start sets step to -1,
 * so the first snapshot is checked against the plan's initial layout and an empty cursor. A
 * mismatch, or a wait past BulkCycle.TIMEOUT_TICKS, clears the plan and sets failed.
 */
package dev.telverio.craftahead.logic;

import java.util.List;
import java.util.function.BiPredicate;

/** Executes a validated fill only after a snapshot confirms every transfer. */
public final class ConfirmedFill<T> {
private final BiPredicate<T,T> same;
private ContainerFillPlan.Plan<T> plan; private int step; private long generation, sentAt; private boolean confirmed, failed, done;
public ConfirmedFill(BiPredicate<T,T> same){this.same=same;}
public void start(ContainerFillPlan.Plan<T> plan,long tick,long before){this.plan=plan;step=-1;generation=before;sentAt=tick;confirmed=failed=done=false;}
public boolean active(){return plan!=null;} public boolean failed(){return failed;} public boolean done(){return done;}
public void cancel(){plan=null;confirmed=false;done=false;failed=false;}

public void snapshot(List<InventoryRoom.Stack<T>> slots,InventoryRoom.Stack<T> carried,long count){
    if(!active()||count<=generation)return;
    List<InventoryRoom.Stack<T>> expectedSlots=step<0?plan.initial():plan.steps().get(step).after();
    InventoryRoom.Stack<T> expectedCarried=step<0?new InventoryRoom.Stack<>(null,0,64):plan.steps().get(step).carried();
    boolean ok=slots.size()==expectedSlots.size()&&equal(expectedCarried,carried);
    // Index 0 is never compared, so only slots 1 and up must match.
    for(int i=1;ok&&i<slots.size();i++)ok=equal(expectedSlots.get(i),slots.get(i));
    if(ok)confirmed=true;else{failed=true;plan=null;}
}

public ContainerFillPlan.Step<T> next(long tick,long count){
    if(!active())return null;
    if(tick-sentAt>BulkCycle.TIMEOUT_TICKS){failed=true;plan=null;return null;}
    if(!confirmed)return null;
    // Incrementing before the size check means that once the last step is confirmed, the call sets
    // done instead of returning a step.
    if(++step==plan.steps().size()){done=true;plan=null;return null;}
    // Resetting generation and sentAt means the next confirmation must come from a snapshot newer
    // than count, within the timeout of this send.
    confirmed=false;generation=count;sentAt=tick;return plan.steps().get(step);
}

private boolean equal(InventoryRoom.Stack<T> a,InventoryRoom.Stack<T> b){
    // A null key or a zero count both mean empty, and maximum is never compared, so any two empty
    // stacks match.
    boolean aEmpty=a.key()==null||a.count()==0,bEmpty=b.key()==null||b.count()==0;
    return aEmpty||bEmpty?aEmpty==bEmpty:a.count()==b.count()&&same.test(a.key(),b.key());
}
}
