/**
 * The balls on the table, in table pixels as 8.8 fixed point. Balls roll with friction, collide
 * with each other (equal masses, elastic) and with the cushion outline's segments, and drop when
 * their centre comes near a pocket.
 */
public final class Scene {
    public static final class Ball {
        public Hitbox position;
        public int vx;
        public int vy;
        public boolean potted = true;
    }

    // 5 px
    public int radius = 1280;
    private static final int POCKET = 10 << 8;
    // Fastest strike, 14 px a frame
    public static final int MAX_SPEED = 14 << 8;
    // balls[0] is the cue ball, balls[n] the ball numbered n
    public Ball[] balls = new Ball[10];
    public Ball ball;
    private Hitbox[] cushion;
    Hitbox[] pockets;
    // The first ball the cue ball touched in this shot, 0 for none
    public int firstHit;
    // Balls dropped in this shot, in the order they dropped
    public int[] dropped = new int[10];
    public int droppedCount;
    private int spinX;
    private int spinY;

    public Scene(SpriteSheet table) {
        this.cushion = table.getBoxes(1);
        this.pockets = table.getBoxes(2);
        for (int number = 0; number < this.balls.length; ++number) {
            this.balls[number] = new Ball();
        }
        this.ball = this.balls[0];
    }

    /**
     * Puts the ball on the table at rest, at the point given in 8.8.
     */
    public void place(int number, Hitbox spot) {
        Ball b = this.balls[number];
        b.position = new Hitbox(spot.x, spot.y, true);
        b.vx = 0;
        b.vy = 0;
        b.potted = false;
    }

    /**
     * Strikes the cue ball. Spin 1 (follow) or 2 (draw) adds 2/5 of the strike along or against
     * its direction once the cue ball first touches a ball.
     */
    public void shoot(int vx, int vy, int spin) {
        this.ball.vx = vx;
        this.ball.vy = vy;
        int sign = spin == 1 ? 2 : spin == 2 ? -2 : 0;
        this.spinX = vx * sign / 5;
        this.spinY = vy * sign / 5;
        this.firstHit = 0;
        this.droppedCount = 0;
    }

    /**
     * One frame: the balls move in steps of under half a radius, so none passes through another
     * or through a cushion, then slow down. Returns whether any ball is still moving.
     */
    public boolean step() {
        int fastest = 0;
        for (int number = 0; number < this.balls.length; ++number) {
            Ball b = this.balls[number];
            if (!b.potted) {
                fastest = Math.max(fastest, Math.max(Math.abs(b.vx), Math.abs(b.vy)));
            }
        }
        if (fastest == 0) {
            return false;
        }

        int steps = 1 + fastest / (this.radius >> 1);
        for (int step = 0; step < steps; ++step) {
            for (int number = 0; number < this.balls.length; ++number) {
                Ball b = this.balls[number];
                if (!b.potted) {
                    b.position.x += b.vx / steps;
                    b.position.y += b.vy / steps;
                }
            }
            for (int first = 0; first < this.balls.length; ++first) {
                if (this.balls[first].potted) {
                    continue;
                }
                for (int second = first + 1; second < this.balls.length; ++second) {
                    if (!this.balls[second].potted) {
                        this.collide(first, second);
                    }
                }
                for (int point = 0; point < this.cushion.length; ++point) {
                    this.bounce(this.balls[first], this.cushion[point], this.cushion[(point + 1) % this.cushion.length]);
                }
                this.drop(first);
            }
        }

        for (int number = 0; number < this.balls.length; ++number) {
            Ball b = this.balls[number];
            int speed = length(b.vx, b.vy);
            // 3 % of the speed and a 6/256 px slide are lost each frame
            int slower = speed * 248 / 256 - 6;
            if (b.potted || slower <= 0) {
                b.vx = 0;
                b.vy = 0;
            } else {
                b.vx = (int)((long)b.vx * slower / speed);
                b.vy = (int)((long)b.vy * slower / speed);
            }
        }
        return true;
    }

    static int length(int x, int y) {
        return (int)Math.sqrt((double)((long)x * x + (long)y * y));
    }

    private void collide(int first, int second) {
        Ball a = this.balls[first];
        Ball b = this.balls[second];
        int dx = b.position.x - a.position.x;
        int dy = b.position.y - a.position.y;
        int distance = length(dx, dy);
        if (distance >= this.radius << 1 || distance == 0) {
            return;
        }

        // Apart to touching, each ball half the way
        int overlap = (this.radius << 1) - distance;
        int pushX = (int)((long)dx * overlap / distance / 2);
        int pushY = (int)((long)dy * overlap / distance / 2);
        a.position.x -= pushX;
        a.position.y -= pushY;
        b.position.x += pushX;
        b.position.y += pushY;

        // Equal masses: the speed along the line of centres passes from one ball to the other
        long closing = ((long)(a.vx - b.vx) * dx + (long)(a.vy - b.vy) * dy) / distance;
        if (closing <= 0) {
            return;
        }
        int impulseX = (int)(closing * dx / distance);
        int impulseY = (int)(closing * dy / distance);
        a.vx -= impulseX;
        a.vy -= impulseY;
        b.vx += impulseX;
        b.vy += impulseY;

        if (first == 0 && this.firstHit == 0) {
            this.firstHit = second;
            a.vx += this.spinX;
            a.vy += this.spinY;
        }
    }

    private void bounce(Ball b, Hitbox from, Hitbox to) {
        long edgeX = to.x - from.x;
        long edgeY = to.y - from.y;
        long along = (b.position.x - from.x) * edgeX + (b.position.y - from.y) * edgeY;
        long edge2 = edgeX * edgeX + edgeY * edgeY;
        long nearX = from.x;
        long nearY = from.y;
        if (along >= edge2) {
            nearX = to.x;
            nearY = to.y;
        } else if (along > 0) {
            nearX += edgeX * along / edge2;
            nearY += edgeY * along / edge2;
        }

        int normalX = (int)(b.position.x - nearX);
        int normalY = (int)(b.position.y - nearY);
        int distance = length(normalX, normalY);
        if (distance >= this.radius || distance == 0) {
            return;
        }

        b.position.x = (int)(nearX + (long)normalX * this.radius / distance);
        b.position.y = (int)(nearY + (long)normalY * this.radius / distance);
        long into = ((long)b.vx * normalX + (long)b.vy * normalY) / distance;
        if (into < 0) {
            // Back out with 4/5 of the speed it came in with
            b.vx -= (int)(into * 9 / 5 * normalX / distance);
            b.vy -= (int)(into * 9 / 5 * normalY / distance);
        }
    }

    private void drop(int number) {
        Ball b = this.balls[number];
        for (int pocket = 0; pocket < this.pockets.length; ++pocket) {
            if (length(b.position.x - this.pockets[pocket].x, b.position.y - this.pockets[pocket].y) < POCKET) {
                b.potted = true;
                b.vx = 0;
                b.vy = 0;
                this.dropped[this.droppedCount++] = number;
                return;
            }
        }
    }
}
