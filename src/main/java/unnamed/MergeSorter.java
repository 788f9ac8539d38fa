package unnamed;

/**
 * Stable merge sort, because ties take the left element. Subclasses compare by index into items,
 * which is set only while sort runs.
 */
public abstract class MergeSorter {

	protected Object items[];
	private Object buffer[];

	public final void sort(Object array[]) {
		if (array != null && array.length > 1) {
			buffer = new Object[array.length];
			this.items = array;
			mergeSort(0, array.length - 1);
			buffer = null;
			this.items = null;
		}
	}

	/** Compares the elements at the two given indices of the array being sorted. */
	public abstract int compare(int i, int j);

	private void mergeSort(int low, int high) {
		if (low == high)
			return;
		int mid = (low + high) / 2;
		mergeSort(low, mid);
		mergeSort(mid + 1, high);
		int end = high;
		int leftEnd = mid;
		int out = low;
		int left = out;
		int right = mid + 1;
		// merge both sorted halves into the buffer, then copy back
		while (left <= leftEnd && right <= end)
			if (compare(right, left) < 0)
				buffer[out++] = items[right++];
			else
				buffer[out++] = items[left++];

		// Only one half can have leftovers, and they are already in order, so they go after the
		// merged run.
		if (left <= leftEnd)
			while (left <= leftEnd)
				buffer[out++] = items[left++];
		else
			while (right <= end)
				buffer[out++] = items[right++];
		for (int copy = low; copy <= high; copy++)
			items[copy] = buffer[copy];
	}
}
