/*
 * Tree selection model that refuses any path of fewer than three nodes, so only nodes at least two
 * levels below the root can be selected. Single-path calls with a short path are dropped entirely,
 * and array calls pass on only the paths that are deep enough.
 */
package cms.apdutil.netquery;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

public class ColumnSelectionModel extends DefaultTreeSelectionModel {

  public void addSelectionPath(TreePath path) {
    // A path count of 2 is the root plus one child; returning here leaves the existing selection
    // unchanged.
    if(path.getPathCount() < 3)
      return;
    super.addSelectionPath(path);
  }

  public void addSelectionPaths(TreePath[] paths) {
    TreePath[] filteredPaths = filterBranches(paths);
    super.addSelectionPaths(filteredPaths);
  }

  public void setSelectionPath(TreePath path) {
    if(path.getPathCount() < 3)
      return;
    super.setSelectionPath(path);
  }

  public void setSelectionPaths(TreePath[] paths) {
    TreePath[] filteredPaths = filterBranches(paths);
    super.setSelectionPaths(filteredPaths);
  }

  /**
   * Keeps the input order, and returns null as null for the superclass to handle.
   */
  public TreePath[] filterBranches(TreePath[] paths) {
    if(paths == null)
      return null;
    ArrayList leafPaths = new ArrayList(paths.length);
    for(int i = 0; i < paths.length; i++) {
      if(paths[i].getPathCount() >= 3)
        leafPaths.add(paths[i]);
    }

    // don't use toArray.. it doesn't guarantee mapping to proper type in array
    TreePath[] array = new TreePath[leafPaths.size()];
    Iterator iter = leafPaths.iterator();
    int i = 0;
    while(iter.hasNext()) {
      array[i] = (TreePath) iter.next();
      i++;
    }

    return array;
  }


}
