/*
 * Checks how the store picks its current contract line across saves. A save flagged as a sign-in
 * makes the list's first entry current, while a later save keeps the chosen line when an equal
 * entry is still listed and otherwise falls back to the first.
 */
package app.auid;

import static org.junit.Assert.assertEquals;

import app.auid.AuidStore.ContractInfo;
import app.auid.AuidStore.ContractInfo.ReserveKind;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuidStoreTest {

    private final ContractInfo first = new ContractInfo(ReserveKind.Au, "090-1111-1111");
    private final ContractInfo second = new ContractInfo(ReserveKind.Uq, "090-2222-2222");

    @Test
    public void signInChoosesTheFirstLineAndRefreshKeepsTheChosenOne() {
        AuidStore store = AuidStore.getInstance(RuntimeEnvironment.getApplication());
        store.saveContracts(Arrays.asList(first, second), true);
        assertEquals(first, store.getCurrent());

        // Choosing the second line first is what lets the next save show that a choice survives a
        // refresh; without it the first line would be current anyway and the check would prove
        // nothing.
        store.setCurrent(second);
        // The refresh passes new objects with the same kind and number as the saved ones, and the
        // assertion below still expects the chosen second line to be current.
        store.saveContracts(Arrays.asList(new ContractInfo(ReserveKind.Au, "090-1111-1111"),
                new ContractInfo(ReserveKind.Uq, "090-2222-2222")), false);
        assertEquals(second, store.getCurrent());

        // The chosen line is gone after a refresh: the first line is taken.
        store.saveContracts(Arrays.asList(first), false);
        assertEquals(first, store.getCurrent());
    }
}
