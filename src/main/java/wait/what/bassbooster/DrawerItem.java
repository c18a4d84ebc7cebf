/*
 * Holds a drawer entry's icon string resource id and label text.
 */
package wait.what.bassbooster;

public class DrawerItem {
	public int icon;
	public String label;
	public DrawerItem(int i, String l) {
		icon = i;
		label = l;
	} 
}
