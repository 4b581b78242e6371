import org.junit.Test;
public class ExploreTest {
    @Test
    public void explore() throws Exception {
        Phone phone = Phone.title();
        phone.startMission(Integer.getInteger("mission", 1));
        Thread.sleep(500);
        System.out.println("STATE " + phone.state() + " canPlay " + phone.get("canPlay") + " soldierCount " + phone.num("soldierCount"));
        phone.press('5');
        Thread.sleep(300);
        System.out.println("STATE " + phone.state() + " canPlay " + phone.get("canPlay"));
    }
}
