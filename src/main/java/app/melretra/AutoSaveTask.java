package app.melretra;

/** Writes the shown entry back when it exists; a deleted or new one is left alone. */
public class AutoSaveTask extends SaveDiaryTask {

    /**
     * This is taken when the task is built, together with the entry the parent copies from the
     * screen.
     */
    private final boolean exists;

    public AutoSaveTask(EditorActivity activity) {
        super(activity);
        exists = activity.diaryExists;
    }

    @Override
    public void run() {
        if (exists)
            super.run();
    }
}
