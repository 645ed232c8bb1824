/*
 * Wraps an array list so that each overridden mutating method first checks that a transaction is
 * open and throws if not, while reads need none. A caller opens one with beginTransaction, changes
 * the list, then commitTransaction closes it and calls onChangeRange with the size at the start
 * and the size now, which subclasses override to react. Both fields are reset on every end, so
 * each batch of changes needs its own begin and commit.
 */
package app.collections;

import androidx.annotation.NonNull;

import hu.hd.sdk.startalizer.exception.TransactionNotEnabledException;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

/**
 * List that only allows changes inside a transaction; committing reports the changed range.
 */
public abstract class ObservableEntryList<E> extends SerializableArrayList<E> {
    /**
     * Size recorded by beginTransaction; -1 whenever no transaction has been begun, which is also
     * the start value onChangeRange sees on a commit without a begin.
     */
    private int sizeAtStart = -1;
    private boolean inTransaction = false;

    public ObservableEntryList() {

    }

    /**
     * Copies the collection, then ends a transaction at once so onChangeRange reports the initial
     * contents as (-1, size), e.g. (-1, 4) for four entries; the list is left closed to changes.
     */
    public ObservableEntryList(Collection<? extends E> collection) {
        super(collection);
        inTransaction = true;
        sizeAtStart = -1;
        this.endTransaction(true);
    }

    @Override
    public boolean add(E entry) throws TransactionNotEnabledException {
        checkTransaction();
        return super.add(entry);
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends E> collection) throws TransactionNotEnabledException {
        checkTransaction();
        return super.addAll(collection);
    }

    /**
     * Every override below calls this before delegating, so a call outside a transaction throws
     * and leaves the list untouched; the exception must be unchecked, since overrides of ArrayList
     * methods cannot add checked ones.
     */
    protected final void checkTransaction() {
        if (!inTransaction) {
            throw new TransactionNotEnabledException();
        }
    }

    /**
     * Calling it again while open re-records the start size, so the reported range then covers
     * only changes after the last call.
     */
    public final void beginTransaction() {
        inTransaction = true;
        sizeAtStart = super.size();
    }

    @Override
    public void clear() throws TransactionNotEnabledException {
        checkTransaction();
        super.clear();
    }

    /**
     * Does nothing for null or for a list of another type, so callers can pass any list.
     */
    protected final void beginTransactionOn(List<E> list) {
        if (list == null || !(list instanceof ObservableEntryList)) {
            return;
        }

        ((ObservableEntryList) list).beginTransaction();
    }

    public final void commitTransaction() {
        endTransaction(true);
    }

    protected final void commitTransactionOn(List<E> list) {
        if (list == null || !(list instanceof ObservableEntryList)) {
            return;
        }

        ((ObservableEntryList) list).commitTransaction();
    }

    /**
     * The range comes only from sizes: beginning at 3 and adding 2 gives (3, 5), removing one
     * gives (3, 2), and replacing or sorting without a size change gives equal bounds. Passing
     * false closes without notifying.
     */
    protected void endTransaction(boolean notify) {
        inTransaction = false;
        if (notify) {
            onChangeRange(sizeAtStart, super.size());
        }
        sizeAtStart = -1;
    }

    public void onChangeRange(int start, int end) {
    }

    @Override
    public E remove(int definition) throws TransactionNotEnabledException {
        checkTransaction();
        return super.remove(definition);
    }

    @Override
    public boolean removeAll(@NonNull Collection<?> collection) throws TransactionNotEnabledException {
        checkTransaction();
        return super.removeAll(collection);
    }

    @Override
    public boolean removeIf(@NonNull Predicate<? super E> filter) throws TransactionNotEnabledException {
        checkTransaction();
        return super.removeIf(filter);
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) throws TransactionNotEnabledException {
        checkTransaction();
        super.removeRange(fromIndex, toIndex);
    }

    @Override
    public void replaceAll(UnaryOperator<E> uoperator) throws TransactionNotEnabledException {
        checkTransaction();
        super.replaceAll(uoperator);
    }

    @Override
    public boolean retainAll(@NonNull Collection<?> collection) throws TransactionNotEnabledException {
        checkTransaction();
        return super.retainAll(collection);
    }

    @Override
    public E set(int definition, E entry) throws TransactionNotEnabledException {
        checkTransaction();
        return super.set(definition, entry);
    }

    @Override
    public void sort(Comparator<? super E> comparator) throws TransactionNotEnabledException {
        checkTransaction();
        super.sort(comparator);
    }

    @Override
    public void trimToSize() throws TransactionNotEnabledException {
        checkTransaction();
        super.trimToSize();
    }

    @Override
    public void add(int definition, E entry) throws TransactionNotEnabledException {
        checkTransaction();
        super.add(definition, entry);
    }

    @Override
    public boolean addAll(int definition, @NonNull Collection<? extends E> collection) throws TransactionNotEnabledException {
        checkTransaction();
        return super.addAll(definition, collection);
    }

    @Override
    public boolean remove(Object entry) throws TransactionNotEnabledException {
        checkTransaction();
        return super.remove(entry);
    }
}
