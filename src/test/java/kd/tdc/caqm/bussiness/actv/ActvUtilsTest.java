/*
 * Checks that delNode removes only the last occurrence of a node from an arrow-joined activity
 * chain, leaving an earlier equal node in place.
 */
package kd.tdc.caqm.bussiness.actv;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Removing the tail node of an activity chain.
 */
public class ActvUtilsTest {

    @Test
    void delNodeRemovesOnlyTheTailNode() {
        assertEquals("caqm_examschedule->caqm_cerexamine",
                ActvUtils.delNode("caqm_examschedule->caqm_cerexamine->caqm_examschedule", "caqm_examschedule"));
    }
}
