package com.renvitec.doctor.mvvm.vm.model;

import java.util.List;

/**
 * Answer of "/score/tasks": the doctor's beans and the tasks that earn them.
 */
public class BeansInfo {
    public int score;
    public List<Task> tasks;

    public static class Task {
        public String name;
        public String desc;
        public int score;
        public boolean finished;
    }
}
