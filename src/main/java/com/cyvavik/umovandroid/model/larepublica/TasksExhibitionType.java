package com.cyvavik.umovandroid.model.larepublica;

/**
 * Maps a numeric setting to how tasks are shown; 0 means without tabs and 1 means with tabs.
 */
public enum TasksExhibitionType {

   WITHOUT_TABS(0),
   WITH_TABS(1);

   private int identifier;

   TasksExhibitionType(int identifier){
       this.identifier = identifier;
   }

    /**
     * Return the enum Type according to the desired identifier {@param identifier}
     *
     * @param identifier - desired identifier
     * */
   public static TasksExhibitionType parseByIdentifier(int identifier){
      // Any unknown identifier, for example 5 or -1, falls back to WITHOUT_TABS instead of
      // returning null.
      for (TasksExhibitionType type: values()){
         if (type.getIdentifier() == identifier) {
            return type;
         }
      }
      return WITHOUT_TABS;
   }
    public int getIdentifier() {
        return identifier;
    }
}
