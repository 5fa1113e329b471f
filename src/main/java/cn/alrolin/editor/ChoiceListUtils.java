/*
 * Builds the two forms a choice list takes in the config UI. One is an array that gets a given
 * label added at the end unless the label is empty or already in the list. The other is a single
 * string with the entries separated by "|", where a null list gives "".
 */
package cn.alrolin.editor;

import android.text.TextUtils;

import java.util.List;

public final class ChoiceListUtils {
   public static String[] toArrayAppending(List choiceList, String choiceLabel) {
      if(choiceList.contains(choiceLabel) || TextUtils.isEmpty(choiceLabel)) {
         return (String[])choiceList.toArray(new String[choiceList.size()]);
      }
      else {
         // toArray fills the first size slots and leaves the extra last slot null, which the next
         // line fills; for example [a, b] with label c gives [a, b, c].
         String[] result = (String[])choiceList.toArray(new String[choiceList.size() + 1]);
         result[result.length - 1] = choiceLabel;
         return result;
      }
   }

   public static String join(List<String> choiceList) {
      if(choiceList == null) {
         return "";
      }

      StringBuilder builder = new StringBuilder();
      for(int i = 0; i < choiceList.size(); ++i) {
         if(i != 0) {
            builder.append("|");
         }

         builder.append(choiceList.get(i));
      }

      return builder.toString();
   }
}
