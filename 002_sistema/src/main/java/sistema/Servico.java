package sistema;

import br.ufsc.inf.leobr.cliente.Jogada;
import br.ufsc.inf.leobr.cliente.OuvidorProxy;
import br.ufsc.inf.leobr.cliente.Proxy;

import interacao.Interacao;

public class Servico implements OuvidorProxy {
	public Controle controle;
	protected Proxy proxy;	
	
	/**
	 * Must run before any other method, since proxy stays null until then; it also registers this
	 * object to receive the proxy's callbacks.
	 */
	public void setControle(Controle c) {
		this.controle = c;
		this.proxy = Proxy.getInstance();
		this.proxy.addOuvinte(this);
	}
	
	public boolean conectar(String nome, String servidor) {
		try {
			this.proxy.conectar(servidor, nome);
			return true;
		}  
		catch(Exception e) {
			return false;
		}  
	}
	
	public boolean desconectar() {
		try {
			this.proxy.desconectar();
			return true;
		}  
		catch(Exception e) {
			return false;
		}
	}
	
	public boolean iniciar() {
		try {
			this.proxy.iniciarPartida(2);
			return true;
		}
		catch(Exception e) {
			return false;
		}
	}
	
	public boolean finalizar() {
		try {
			this.proxy.finalizarPartida();
			return true;
		}
		catch(Exception e) {
			return false;
		}
	}
	
	public boolean reiniciar() {
		try {
			this.proxy.reiniciarPartida();
			return true;
		}
		catch(Exception e) {
			return false;
		}
	}

	public boolean abandonar() {
		try {
			this.proxy.finalizarPartida();
			return true;
		}
		catch(Exception e) {
			return false;
		}
	}
	
	/**
	 * The move is applied locally only after sending succeeds, so a failed send leaves local state
	 * untouched.
	 */
	public boolean enviar(Interacao interacao) {
		try {
			this.proxy.enviaJogada(interacao);
			this.controle.executarInteracao(interacao);			
			return true;
		}
		catch(Exception e) {
			return false;
		}
	}
	
	public String getNomeAdversario() {
		// Matches start with two players, so the first entry is the only opponent.
		return (String) this.proxy.obterNomeAdversarios().get(0);
	}
	
	@Override
	public void tratarConexaoPerdida() {}

	@Override
	public void tratarPartidaNaoIniciada(String erro) {
		this.controle.executarNaoIniciar(erro);		
	}

	@Override
	public void iniciarNovaPartida(Integer posicao) {			
		this.controle.executarIniciar();
	}

	@Override
	public void receberJogada(Jogada jogada) {	
		// Marked remote before executing, so controle can tell received moves from local ones.
		Interacao i = (Interacao)jogada;
		i.setIsRemoto();
		this.controle.executarInteracao(i);		
	}

	@Override
	public void finalizarPartidaComErro(String erro) {
		this.controle.abandonado();		
	}

	@Override
	public void receberMensagem(String msg) {}
	
}
